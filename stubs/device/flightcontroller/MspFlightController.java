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
 * Stand-in for a serial flight controller (see FlightController). It answers MSP v1 requests from
 * its table of payloads by code; a set code stores its payload into the code that it sets and 250
 * (EEPROM write) acknowledges. Text carried in MSP 151 (RaceFlight: "dump", "set key=value",
 * "save") is answered in 151 frames from its text settings. A '#' outside a frame opens its CLI,
 * which echoes the printable characters it gets and answers dump, get, set, save, version and exit with a "# " prompt.
 */
public class MspFlightController extends FlightController {
    /**
     * Each set code the app writes, with the code whose payload it replaces.
     */
    private static final int[][] SET_CODES = {{202, 112}, {204, 111}, {95, 94}, {99, 98}};

    public final Map<Integer, byte[]> payloads;
    public final Map<String, String> textSettings = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    public final Map<String, CliSetting> cliSettings = Collections.synchronizedMap(new LinkedHashMap<String, CliSetting>());
    /**
     * The MSP codes received, in order.
     */
    public final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * The text commands (MSP 151) and CLI lines received, in order.
     */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

    private String cliVersion = "";
    private volatile boolean cliMode;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private final StringBuilder line = new StringBuilder();

    public MspFlightController(Map<Integer, byte[]> payloads) {
        super(false);
        this.payloads = Collections.synchronizedMap(new LinkedHashMap<>(payloads));
    }

    /**
     * Settings of the RaceFlight text link, by key.
     */
    public MspFlightController text(Map<String, String> settings) {
        textSettings.putAll(settings);
        return this;
    }

    /**
     * The CLI's settings and the text after "# " that "version" prints; inCliMode: the board is in
     * its CLI already when it is plugged in.
     */
    public MspFlightController cli(String version, Map<String, CliSetting> settings, boolean inCliMode) {
        cliVersion = version;
        cliSettings.putAll(settings);
        cliMode = inCliMode;
        return this;
    }

    public boolean isCliMode() {
        return cliMode;
    }

    @Override
    protected void received(byte[] data) {
        for (byte b : data) {
            if (cliMode) {
                cliCharacter((char) (b & 0xFF));
            } else if (frame.size() == 0 && b == '#') {
                cliMode = true;
                send("\r\nEntering CLI Mode, type 'exit' to return, or 'help'\r\n\r\n# ");
            } else if (frame.size() > 0 || b == '$') {
                frame.write(b);
                byte[] f = frame.toByteArray();
                if (f.length == 2 && b != 'M' || f.length == 3 && b != '<') {
                    frame.reset();
                } else if (f.length > 4 && f.length == 6 + (f[3] & 0xFF)) {
                    frame.reset();
                    int checksum = 0;
                    for (int i = 3; i < f.length - 1; i++) {
                        checksum ^= f[i] & 0xFF;
                    }
                    if (checksum == (f[f.length - 1] & 0xFF)) {
                        request(f[4] & 0xFF, Arrays.copyOfRange(f, 5, f.length - 1));
                    }
                }
            }
        }
    }

    private void request(int code, byte[] payload) {
        codes.add(code);
        if (code == 151) {
            textRequest(new String(payload));
            return;
        }
        for (int[] setCode : SET_CODES) {
            if (setCode[0] == code) {
                // The written fields replace the leading part of what the board reports.
                byte[] stored = payloads.containsKey(setCode[1]) ? payloads.get(setCode[1]) : new byte[0];
                byte[] merged = Arrays.copyOf(stored, Math.max(stored.length, payload.length));
                System.arraycopy(payload, 0, merged, 0, payload.length);
                payloads.put(setCode[1], merged);
                reply(code, new byte[0]);
                return;
            }
        }
        if (code == 250) {
            reply(code, new byte[0]);
        } else if (payloads.containsKey(code)) {
            reply(code, payloads.get(code));
        }
    }

    /**
     * A dump answers one "key=value" frame per setting and an empty frame at its end; every other
     * command is answered with its own text once done.
     */
    private void textRequest(String text) {
        String command = text.trim();
        commands.add(command);
        if (command.equals("dump")) {
            synchronized (textSettings) {
                for (Map.Entry<String, String> setting : textSettings.entrySet()) {
                    reply(151, (setting.getKey() + "=" + setting.getValue() + "\0").getBytes());
                }
            }
            reply(151, new byte[0]);
            return;
        }
        Matcher matcher = Pattern.compile("set (.*)=(.*)").matcher(command);
        if (matcher.matches() && textSettings.containsKey(matcher.group(1).trim())) {
            textSettings.put(matcher.group(1).trim(), matcher.group(2).trim());
        }
        reply(151, (command + "\0").getBytes());
    }

    private void reply(int code, byte[] payload) {
        byte[] out = new byte[payload.length + 6];
        out[0] = '$';
        out[1] = 'M';
        out[2] = '>';
        out[3] = (byte) payload.length;
        out[4] = (byte) code;
        System.arraycopy(payload, 0, out, 5, payload.length);
        int checksum = 0;
        for (int i = 3; i < out.length - 1; i++) {
            checksum ^= out[i] & 0xFF;
        }
        out[out.length - 1] = (byte) checksum;
        send(out);
    }

    private void cliCharacter(char c) {
        if (c == '\n' || c == '\r') {
            if (c == '\n') {
                String command = line.toString().trim();
                line.setLength(0);
                cliLine(command);
            }
        } else if (c >= ' ' && c <= '~') {
            // like Betaflight, only printable characters are taken and echoed
            line.append(c);
            send(String.valueOf(c));
        }
    }

    private void cliLine(String command) {
        commands.add(command);
        if (command.equals("exit")) {
            // The board reboots: it leaves its CLI and drops off the bus.
            send("\r\nLeaving CLI mode, unsaved changes lost.\r\nRebooting\r\n");
            cliMode = false;
            unplug();
            return;
        }

        String reply;
        Matcher set = Pattern.compile("set (.*)=(.*)").matcher(command);
        if (command.isEmpty()) {
            reply = "";
        } else if (command.equals("dump")) {
            StringBuilder dump = new StringBuilder();
            synchronized (cliSettings) {
                for (Map.Entry<String, CliSetting> setting : cliSettings.entrySet()) {
                    dump.append(dump.length() > 0 ? "\r\n" : "").append("set ").append(setting.getKey()).append(" = ").append(setting.getValue().value);
                }
            }
            reply = dump.toString();
        } else if (command.startsWith("get ")) {
            String name = command.substring(4).trim();
            CliSetting setting = cliSettings.get(name);
            reply = setting == null ? "Invalid name" : name + " = " + setting.value + "\r\n" + setting.allowed();
        } else if (set.matches()) {
            String name = set.group(1).trim();
            CliSetting setting = cliSettings.get(name);
            String value = setting == null ? null : setting.accept(set.group(2).trim());
            if (value == null) {
                reply = "Invalid value";
            } else {
                setting.value = value;
                reply = name + " set to " + value;
            }
        } else if (command.equals("save")) {
            reply = "Saving";
        } else if (command.equals("version")) {
            reply = "# " + cliVersion;
        } else {
            reply = "Unknown command, try 'help'";
        }
        send("\r\n" + (reply.isEmpty() ? "" : reply + "\r\n\r\n") + "# ");
    }

    /**
     * A CLI setting with its current value and what it allows: a list of values, a range or an
     * array of a given length.
     */
    public static class CliSetting {
        public volatile String value;
        private String[] values;
        private int min;
        private int max;
        private int arrayLength;

        private CliSetting(String value) {
            this.value = value;
        }

        public static CliSetting list(String value, String... values) {
            CliSetting setting = new CliSetting(value);
            setting.values = values;
            return setting;
        }

        public static CliSetting range(String value, int min, int max) {
            CliSetting setting = new CliSetting(value);
            setting.min = min;
            setting.max = max;
            return setting;
        }

        public static CliSetting array(String value, int length) {
            CliSetting setting = new CliSetting(value);
            setting.arrayLength = length;
            return setting;
        }

        String allowed() {
            if (values != null) {
                StringBuilder text = new StringBuilder("Allowed values: ");
                for (int i = 0; i < values.length; i++) {
                    text.append(i > 0 ? ", " : "").append(values[i]);
                }
                return text.toString();
            }
            return arrayLength > 0 ? "Array length: " + arrayLength : "Allowed range: " + min + " - " + max;
        }

        /**
         * The value as the board stores it, or null when it is not allowed.
         */
        String accept(String input) {
            if (values != null) {
                for (String allowed : values) {
                    if (allowed.equalsIgnoreCase(input)) {
                        return allowed;
                    }
                }
                return null;
            }
            if (arrayLength > 0) {
                return input.split(",").length == arrayLength ? input : null;
            }
            try {
                int number = Integer.parseInt(input);
                return number >= min && number <= max ? input : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
