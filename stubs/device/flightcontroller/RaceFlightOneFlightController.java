package flightcontroller;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a RaceFlight One board on USB HID (see FlightController). The app writes 64-byte
 * reports: 2, then the command text. The board answers with reports of 1 and 63 bytes of text; a
 * reply ends with a newline and a zero byte, and each further report of a longer reply is sent
 * when the app asks "more". "dump all" answers the version line, the hardware line and a
 * "set key=value" line per setting; "set key=value" stores a known key; "save" answers "#ms".
 */
public class RaceFlightOneFlightController extends FlightController {
    public final Map<String, String> settings = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /**
     * The commands received (not "more"), in order.
     */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

    private final String name;
    private final String version;
    private final String hardware;
    private final ByteArrayOutputStream report = new ByteArrayOutputStream();
    private String pending = "";

    public RaceFlightOneFlightController(String name, String version, String hardware, Map<String, String> settings) {
        super(true);
        this.name = name;
        this.version = version;
        this.hardware = hardware;
        this.settings.putAll(settings);
    }

    @Override
    protected void received(byte[] data) {
        for (byte b : data) {
            report.write(b);
            if (report.size() == 64) {
                byte[] r = report.toByteArray();
                report.reset();
                int end = 1;
                while (end < r.length && r[end] != 0) {
                    end++;
                }
                if (r[0] == 2) {
                    command(new String(r, 1, end - 1).trim());
                }
            }
        }
    }

    private void command(String command) {
        if (!command.equals("more")) {
            commands.add(command);
            String reply = reply(command);
            // The closing newline must not be the last byte of a report, with its zero in the next.
            pending = reply + (reply.length() % 63 == 62 ? "\n\n\0" : "\n\0");
        }
        String chunk = pending.substring(0, Math.min(63, pending.length()));
        pending = pending.substring(chunk.length());
        byte[] out = Arrays.copyOf(new byte[] {1}, 64);
        System.arraycopy(chunk.getBytes(), 0, out, 1, chunk.length());
        send(out);
    }

    private String reply(String command) {
        String versionLine = "#vr NAME:" + name + ";VERSION:" + version + ";CONFIG:1";
        Matcher set = Pattern.compile("set (.*)=(.*)").matcher(command);
        if (command.equals("dump all")) {
            StringBuilder dump = new StringBuilder(versionLine).append("\n#fc HARDWARE:").append(hardware);
            synchronized (settings) {
                for (Map.Entry<String, String> setting : settings.entrySet()) {
                    dump.append("\nset ").append(setting.getKey()).append("=").append(setting.getValue());
                }
            }
            return dump.toString();
        } else if (command.equals("version")) {
            return versionLine;
        } else if (set.matches() && settings.containsKey(set.group(1))) {
            settings.put(set.group(1), set.group(2));
            return "#ok " + set.group(1) + "=" + set.group(2);
        } else if (set.matches()) {
            return "#er unknown setting " + set.group(1);
        } else if (command.equals("save")) {
            return "#ms settings saved";
        }
        return "#er unknown command " + command;
    }
}
