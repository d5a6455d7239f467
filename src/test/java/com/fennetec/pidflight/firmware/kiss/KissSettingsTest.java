package com.fennetec.pidflight.firmware.kiss;

import com.fennetec.pidflight.firmware.kiss.models.Settings;
import com.fennetec.pidflight.firmware.kiss.models.Settings106;
import com.fennetec.pidflight.firmware.kiss.models.Settings107;
import com.fennetec.pidflight.firmware.kiss.models.Settings108;
import com.fennetec.pidflight.firmware.kiss.models.SettingsModel;
import com.fennetec.pidflight.serial.KissSerialData;
import com.fennetec.pidflight.serial.KissSerialProtocol;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * KISS settings (reply to code 48, written with code 16) for each firmware layout, and the frame
 * checksums. Replies are built from the byte offsets of the layout: 16-bit values big-endian;
 * 0-45 gains and rates in thousandths (P, I, D by roll, pitch, yaw; 3 more; acc trim; rc rate,
 * expo, curve by axis), 77 max angle, 80-91 serial number, 92 version, 93-98 TPA, 101 board
 * rotation, 102 activation, 111-116 voltages and 125 battery alarm in tenths.
 */
public class KissSettingsTest {
    private static byte[] b(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    private static byte[] payload(KissSerialData data) {
        byte[] bytes = new byte[data.getPayload().size()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = data.getPayload().get(i);
        return bytes;
    }

    private static void put16(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) (value >> 8);
        bytes[offset + 1] = (byte) value;
    }

    /** Scaled values are multiples of 1/8 and 1/2, which survive the float scaling exactly. */
    private static byte[] reply(int version, int length, boolean active) {
        byte[] r = new byte[length];
        for (int i = 0; i < length; i++) r[i] = (byte) (i % 100 + 1);
        for (int w = 0; w < 23; w++) put16(r, 2 * w, 125 * (w + 1));
        put16(r, 77, 0);
        System.arraycopy(b(0x0A, 0xFF, 0, 0x3C, 1, 2, 3, 4, 0xDE, 0xAD, 0xBE, 0xEF), 0, r, 80, 12);
        r[92] = (byte) version;
        for (int w = 0; w < 3; w++) put16(r, 93 + 2 * w, 125 * (w + 1));
        if (length > 102) r[102] = (byte) (active ? 1 : 0);
        if (length > 116) for (int w = 0; w < 3; w++) put16(r, 111 + 2 * w, 5 * (w + 1));
        if (length > 126) put16(r, 125, 100);
        return r;
    }

    /**
     * The written payload: the reply without serial number, version and activation byte, with two
     * zero words before the board rotation of an activated board, without the LiPo-connected byte
     * (at lipo), and with the byte at tmp sent as 0.
     */
    private static byte[] written(byte[] in, boolean active, int lipo, int tmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(in, 0, 80);
        out.write(in, 93, 8);
        if (in.length > 101) {
            if (active) out.write(new byte[4], 0, 4);
            out.write(in[101]);
            for (int i = 103; i < in.length; i++) if (i != lipo) out.write(i == tmp ? 0 : in[i]);
        }
        return out.toByteArray();
    }

    @Test
    public void settingsLayoutChosenByVersionDecodesAndEncodes() {
        // version, reply length, model class, LiPo byte, tmp byte
        Object[][] cases = {{100, 101, Settings106.class, -1, -1}, {105, 144, Settings106.class, -1, -1},
                {107, 159, Settings107.class, 154, -1}, {108, 164, Settings108.class, 159, -1},
                {109, 170, Settings108.class, 159, -1}, {110, 174, Settings108.class, 159, 173}};
        for (Object[] c : cases) {
            int version = (Integer) c[0];
            byte[] in = reply(version, (Integer) c[1], true);
            Settings settings = new Settings();
            settings.setKissData(new KissSerialData(48, in));
            SettingsModel m = settings.getSetting();
            assertEquals(c[2], m.getClass());
            assertEquals(version, m.getVersion());
            assertEquals(version > 100, m.isActivated());
            assertEquals(0.125f, m.getRollP(), 0);
            assertEquals(1.125f, m.getYawD(), 0);
            assertEquals(1.875f, m.getRcRate(SettingsModel.ROLL), 0);
            assertEquals(2.375f, m.getRpyExpo(SettingsModel.PITCH), 0);
            assertEquals(2.875f, m.getRpyCurve(SettingsModel.YAW), 0);
            assertEquals("0AFF003C-01020304-DEADBEEF", m.getSerialNumber());

            m.setRollP(4.5f);
            put16(in, 0, 4500);
            KissSerialData out = m.getKissData();
            assertEquals(16, out.getCode());
            assertEquals(version >= 109, out.isCrc2());
            assertArrayEquals("version " + version, written(in, version > 100, (Integer) c[3], (Integer) c[4]), payload(out));
        }

        byte[] inactive = reply(108, 164, false);
        Settings settings = new Settings();
        settings.setKissData(new KissSerialData(48, inactive));
        assertFalse(settings.getSetting().isActivated());
        assertArrayEquals(written(inactive, false, 159, -1), payload(settings.getSetting().getKissData()));

        // A 109 reply without the aux 8 and adaptive filter bytes is written back two bytes shorter.
        settings.setKissData(new KissSerialData(48, reply(109, 170, true)));
        assertEquals(167, settings.getSetting().getKissData().getPayloadSize());
        settings.setKissData(new KissSerialData(48, reply(109, 168, true)));
        assertEquals(165, settings.getSetting().getKissData().getPayloadSize());
    }

    @Test
    public void frameChecksums() {
        KissSerialProtocol protocol = new KissSerialProtocol();
        final List<KissSerialData> received = new ArrayList<>();
        protocol.setSerialProtocolDataListener(data -> received.add((KissSerialData) data));

        // a request without payload is its code alone; the replies take that code
        assertArrayEquals(b(48), protocol.write(new KissSerialData(48)));
        protocol.read(b(5, 3, 10, 20, 30, 20)); // average: 60 / 3
        protocol.read(b(5, 3, 10, 20, 30, 83)); // CRC-8, polynomial 0xD5
        protocol.read(b(5, 3, 10, 20, 30, 21)); // neither
        assertEquals(2, received.size());
        assertEquals(48, received.get(1).getCode());
        assertEquals(Arrays.asList((byte) 10, (byte) 20, (byte) 30), received.get(1).getPayload());

        // written: code, 5, size, payload padded with zeros to size, checksum over size bytes
        KissSerialData sum = new KissSerialData(16, b(10, 20, 30));
        sum.setPayloadSize(4);
        assertArrayEquals(b(16, 5, 4, 10, 20, 30, 0, 15), protocol.write(sum));
        KissSerialData crc = new KissSerialData(16, b(200, 1));
        crc.setPayloadSize(3);
        crc.setCrc2(true);
        assertArrayEquals(b(16, 5, 3, 200, 1, 0, 65), protocol.write(crc));
    }
}
