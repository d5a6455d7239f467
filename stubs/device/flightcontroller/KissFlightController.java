package flightcontroller;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a KISS flight controller (see FlightController). Code 48 answers its settings bytes
 * (version at offset 92, activation flag at 102) in a frame: 5, length, payload, checksum. Code 16
 * with a frame of written settings stores them and answers a one-byte frame. From version 109 the
 * checksum is the CRC-8 (polynomial 0xD5), before it the average of the bytes; a write passes
 * with either.
 */
public class KissFlightController extends FlightController {
    public volatile byte[] settings;
    /**
     * The codes received (48, and 16 for each write that was stored), in order.
     */
    public final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());

    private ByteArrayOutputStream frame;

    public KissFlightController(byte[] settings) {
        super(false);
        this.settings = settings.clone();
    }

    @Override
    protected void received(byte[] data) {
        for (byte b : data) {
            int value = b & 0xFF;
            if (frame == null) {
                if (value == 48) {
                    codes.add(48);
                    reply(settings);
                } else if (value == 16) {
                    frame = new ByteArrayOutputStream();
                }
            } else {
                frame.write(value);
                byte[] f = frame.toByteArray();
                if (f[0] != 5) {
                    frame = null;
                } else if (f.length > 2 && f.length == 3 + (f[1] & 0xFF)) {
                    frame = null;
                    byte[] payload = Arrays.copyOfRange(f, 2, f.length - 1);
                    int checksum = f[f.length - 1] & 0xFF;
                    if (checksum == average(payload) || checksum == crc8(payload)) {
                        store(payload);
                        codes.add(16);
                        reply(new byte[] {1});
                    }
                }
            }
        }
    }

    /**
     * A write carries the settings without what the board only reports: its serial number and
     * version (offsets 80-92), the activation flag (102) and, from version 107, the LiPo flag; an
     * activated board's write has a 4-byte key before the board rotation.
     */
    private void store(byte[] written) {
        byte[] stored = settings.clone();
        int version = stored[92] & 0xFF;
        int lipoConnected = version >= 108 ? 159 : version == 107 ? 154 : -1;
        boolean activated = version > 100 && stored[102] == 1;
        int w = 0;
        for (int i = 0; i < stored.length && w < written.length; i++) {
            if (i >= 80 && i <= 92 || version > 100 && i == 102 || i == lipoConnected) {
                continue;
            }
            if (activated && w == 88) {
                w += 4;
            }
            stored[i] = written[w++];
        }
        settings = stored;
    }

    private void reply(byte[] payload) {
        byte[] out = Arrays.copyOf(new byte[] {5, (byte) payload.length}, payload.length + 3);
        System.arraycopy(payload, 0, out, 2, payload.length);
        out[out.length - 1] = (byte) ((settings[92] & 0xFF) >= 109 ? crc8(payload) : average(payload));
        send(out);
    }

    private static int average(byte[] payload) {
        int sum = 0;
        for (byte b : payload) {
            sum += b & 0xFF;
        }
        return sum / payload.length;
    }

    private static int crc8(byte[] payload) {
        int crc = 0;
        for (byte b : payload) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0xD5) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return crc;
    }
}
