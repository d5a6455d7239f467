/*
 * Checks the MSP models that the Betaflight screen reads and writes. Each helper decodes a reply
 * payload into a model and asserts that encoding it again gives the write code and exactly the
 * same bytes. The tests cover frame parsing, resync and checksum in MspSerialProtocol. They also
 * cover the RcTuning and PidAdvanced layouts, which change with API version, firmware variant and
 * firmware version, and the yaw rate that SpecialParameters stores into RcTuning. The last tests
 * check RateCurve's degrees-per-second math and variant detection from a four-character code.
 */
package com.fennetec.pidflight.firmware.betaflight;

import com.fennetec.pidflight.firmware.betaflight.models.FC;
import com.fennetec.pidflight.firmware.betaflight.models.FcVariant;
import com.fennetec.pidflight.firmware.betaflight.models.Pid;
import com.fennetec.pidflight.firmware.betaflight.models.PidAdvanced;
import com.fennetec.pidflight.firmware.betaflight.models.RcTuning;
import com.fennetec.pidflight.firmware.betaflight.models.SpecialParameters;
import com.fennetec.pidflight.serial.MspSerialData;
import com.fennetec.pidflight.serial.MspSerialProtocol;
import com.github.zafarkhaja.semver.Version;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * MSP v1 encodings of the models that BetaflightFragment reads and writes. Payloads are built by
 * hand from the MSP layouts (16-bit values little-endian), and each decoded model must encode
 * back to the same bytes.
 */
public class MspModelsTest {
    /**
     * Casts each int to a byte, so values above 127 such as 0xDC or 232 can be written unsigned.
     */
    private static byte[] b(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    /**
     * Copies the model's payload list into an array so that assertArrayEquals can compare it.
     */
    private static byte[] payload(MspSerialData data) {
        byte[] bytes = new byte[data.getPayload().size()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = data.getPayload().get(i);
        return bytes;
    }

    /**
     * Builds an FC whose variant code, API version and firmware version select the layouts tested
     * below.
     */
    private static FC fc(String variant, String api, String version) {
        FC fc = new FC();
        fc.getFcVariant().setFcVariant(variant);
        fc.setApiVersion(api);
        fc.setFlightControllerVersion(version);
        return fc;
    }

    /**
     * Decodes the reply into the FC's own RcTuning. The re-encoded message must have code 204 and
     * the reply's exact bytes, so every layout tested must round-trip.
     */
    private static RcTuning rcTuning(FC fc, byte[] reply) {
        fc.getRcTuning().setMspData(new MspSerialData(111, reply));
        MspSerialData out = fc.getRcTuning().getMspData();
        assertEquals(204, out.getCode());
        assertArrayEquals(reply, payload(out));
        return fc.getRcTuning();
    }

    /**
     * The same round trip for PidAdvanced with the firmware version fixed, so only the API version
     * picks the layout; replies are decoded as code 94 and must encode as code 95.
     */
    private static PidAdvanced pidAdvanced(String api, byte[] reply) {
        PidAdvanced model = new PidAdvanced(fc("BTFL", api, "4.0.0"));
        model.setMspData(new MspSerialData(94, reply));
        MspSerialData out = model.getMspData();
        assertEquals(95, out.getCode());
        assertArrayEquals(reply, payload(out));
        return model;
    }

    @Test
    public void pidFrameRoundTripThroughProtocol() {
        MspSerialProtocol protocol = new MspSerialProtocol();
        final List<MspSerialData> received = new ArrayList<>();
        protocol.setSerialProtocolDataListener(data -> received.add((MspSerialData) data));

        // $M> size 12, code 112 (MSP_PID): 9 stock gains, 3 further bytes; XOR of size..payload = 65
        byte[] reply = b('$', 'M', '>', 12, 112, 40, 30, 20, 50, 35, 25, 60, 45, 0, 7, 8, 9, 65);
        // A copy whose final checksum byte is 66 instead of the correct 65.
        byte[] bad = reply.clone();
        bad[17] = 66;
        // The frame with the bad checksum must be dropped, so it never reaches the listener.
        protocol.read(bad);
        // A stray zero byte, then a header alone, tests resync and a frame split across reads.
        protocol.read(b(0, '$', 'M', '>'));
        // Sends the rest of the good frame, starting at its size byte, to complete the header read
        // just before.
        protocol.read(Arrays.copyOfRange(reply, 3, reply.length));
        protocol.read(b('$', 'M', '>', 0, 250, 250)); // empty EEPROM write ack
        // Only the good frame and the empty ack reach the listener, in that order: 2 messages.
        assertEquals(2, received.size());
        assertEquals(112, received.get(0).getCode());
        assertEquals(250, received.get(1).getCode());
        assertEquals(0, received.get(1).getPayload().size());

        Pid pid = new Pid();
        pid.setMspData(received.get(0));
        assertEquals(40, pid.getRollP());
        assertEquals(25, pid.getPitchD());
        assertEquals(60, pid.getYawP());
        // Changing one gain makes the written frame show the edited value next to the unchanged
        // ones.
        pid.setRollP(41);
        // MSP_SET_PID always carries 30 bytes: edited gains, the 3 kept bytes, then zeros
        byte[] expected = new byte[36];
        System.arraycopy(b('$', 'M', '<', 30, 202, 41, 30, 20, 50, 35, 25, 60, 45, 0, 7, 8, 9), 0, expected, 0, 17);
        // The checksum is the XOR of size, code and payload: 30 ^ 202 ^ 41 ^ ... ^ 9 gives 232,
        // and the trailing zeros leave it unchanged.
        expected[35] = (byte) 232;
        assertArrayEquals(expected, protocol.write(pid.getMspData()));
        // An empty request has size 0, so its checksum equals its code, 100.
        assertArrayEquals(b('$', 'M', '<', 0, 100, 100), protocol.write(new MspSerialData(100)));
    }

    @Test
    public void rcTuningLayoutFollowsApiVariantAndVersion() {
        // API 1.41: roll/pitch rates apart, breakpoint 1500, yaw expo and rate, pitch rate/expo, throttle limit
        RcTuning t = rcTuning(fc("BTFL", "1.41.0", "3.5.0"),
                b(100, 10, 70, 71, 60, 10, 50, 0, 0xDC, 0x05, 5, 120, 110, 15, 1, 80));
        // Rates arrive as hundredths: byte 70 gives 0.7 and byte 71 gives 0.71.
        assertEquals(0.7f, t.getRollRate(), 1e-6);
        assertEquals(0.71f, t.getPitchRate(), 1e-6);
        // The bytes 0xDC, 0x05 read little-endian give 0x05DC = 1500.
        assertEquals(1500, t.getDynamicThrBreakpoint());
        assertEquals(1.2f, t.getRcYawRate(), 1e-6);
        assertEquals(1.1f, t.getRcPitchRate(), 1e-6);
        // The last byte, 80, is the throttle limit percent.
        assertEquals(80, t.getThrottleLimitPercent());

        // Betaflight before 2.9.1 has no yaw rate here (SpecialParameters carries it)
        t = rcTuning(fc("BTFL", "1.16.0", "2.8.2"), b(100, 10, 70, 71, 60, 10, 50, 0, 0xDC, 0x05, 5));
        // Yaw expo byte 5 gives 0.05. With no yaw rate byte the rate stays 0, and the throttle
        // limit falls back to 100.
        assertEquals(0.05f, t.getRcYawExpo(), 1e-6);
        assertEquals(0f, t.getRcYawRate(), 0);
        assertEquals(100, t.getThrottleLimitPercent());

        // Cleanflight from API 1.32 has it
        t = rcTuning(fc("CLFL", "1.32.0", "2.0.0"), b(100, 10, 70, 71, 60, 10, 50, 0, 0xDC, 0x05, 5, 90));
        // The extra final byte, 90, becomes yaw rate 0.9 for this variant and API.
        assertEquals(0.9f, t.getRcYawRate(), 1e-6);

        // Below API 1.7 one byte serves roll and pitch, and no breakpoint follows
        t = rcTuning(fc("CLFL", "1.6.0", "1.9.0"), b(100, 10, 65, 60, 10, 50, 0));
        // Byte 65 is the shared roll and pitch rate and byte 60 the yaw rate; the separate roll
        // rate is left at 0.
        assertEquals(0.65f, t.getRollPitchRate(), 1e-6);
        assertEquals(0.6f, t.getYawRate(), 1e-6);
        assertEquals(0f, t.getRollRate(), 0);
    }

    @Test
    public void pidAdvancedFeedForwardFromApi140() {
        byte[] api140 = b(0xC8, 0, 0x37, 0, 0x2C, 0x01, 0, 1, // iterm ignore 200/55, yaw P limit 300, delta, vbat
                20, 254, 0, 40, 0, 0xE8, 0x03, 0x64, 0,       // ff transition, weight (byte, capped), ..., max velocity 1000/100
                55, 0, 0xFA, 0, 0x88, 0x13, 0x2C, 0x01,       // level, iterm threshold 250, accelerator 5000, weight 300
                0, 0, 1, 1, 0, 5, 20,                         // iterm rotation .. acro trainer
                0x3C, 0, 0x41, 0, 0x2C, 0x01, 0);             // feed forward roll 60, pitch 65, yaw 300, anti gravity
        PidAdvanced p = pidAdvanced("1.40.0", api140);
        assertEquals(60, p.getFeedForwardRoll());
        assertEquals(65, p.getFeedForwardPitch());
        assertEquals(300, p.getFeedForwardYaw());
        assertEquals(20, p.getFeedForwardTransition());
        // The setpoint weight is the 16-bit 0x2C, 0x01 = 300 that ends the third row, not the
        // capped byte 254.
        assertEquals(300, p.getDtermSetpointWeight());

        // API 1.41 appends 7 bytes, and the second of them, 22, is the pitch D min.
        byte[] api141 = Arrays.copyOf(api140, api140.length + 7);
        System.arraycopy(b(20, 22, 0, 20, 20, 1, 15), 0, api141, api140.length, 7);
        assertEquals(22, pidAdvanced("1.41.0", api141).getDMinPitch());

        // Before 1.40 the slot is the D-term setpoint transition and the payload ends after the weight
        p = pidAdvanced("1.39.0", Arrays.copyOf(api140, 25));
        // The byte that held the feed forward transition, 20, is read here as the D-term setpoint
        // transition; the feed forward fields stay 0.
        assertEquals(20, p.getDtermSetpointTransition());
        assertEquals(0, p.getFeedForwardTransition());
        assertEquals(0, p.getFeedForwardRoll());

        // A model for API 1.19 that was never given data encodes an empty payload.
        assertEquals(0, new PidAdvanced(fc("BTFL", "1.19.0", "3.0.0")).getMspData().getPayload().size());
    }

    @Test
    public void specialParametersCarryYawRateBefore291() {
        FC fc = fc("BTFL", "1.31.0", "2.8.2");
        SpecialParameters s = fc.getSpecialParameters();
        // Yaw rate 150, then 300 as 0x2C, 0x01, then 40, then 5 as the little-endian pair 0x05,
        // 0x00.
        byte[] reply = b(150, 0x2C, 0x01, 40, 0x05, 0x00);
        s.setMspData(new MspSerialData(98, reply));
        // Decoding SpecialParameters stores the yaw rate in the FC's RcTuning: 150 hundredths is
        // 1.5.
        assertEquals(1.5f, fc.getRcTuning().getRcYawRate(), 1e-6);
        assertEquals(300, s.getAirModeActivateThreshold());
        assertEquals(40, s.getRcSmoothInterval());
        assertEquals(5, s.getEscDesyncProtection());
        // The message is read as code 98 and written as code 99.
        assertEquals(99, s.getMspData().getCode());
        assertArrayEquals(reply, payload(s.getMspData()));

        // At firmware 2.8.0 the encoding holds only the yaw rate byte, taken back from RcTuning:
        // 1.2 becomes 120.
        fc.setFlightControllerVersion("2.8.0");
        fc.getRcTuning().setRcYawRate(1.2f);
        assertArrayEquals(b(120), payload(s.getMspData()));

        fc.setFlightControllerVersion("2.9.1");
        // From 2.9.1 on, RcTuning carries the yaw rate and SpecialParameters produces no message.
        assertNull(s.getMspData());
    }

    @Test
    public void rateCurveDegreesPerSecond() {
        RateCurve rc = new RateCurve(Version.valueOf("1.41.0"));
        // super rate at full stick: 200 * rcRate / (1 - rate)
        assertEquals(666.67f, rc.getMaxAngularVel(0.7f, 1f, 0f, true, 0), 0.01f);
        // 1750 with deadband 10: (250 - 10) / 500 = 0.48; 200 * 0.48 / (1 - 0.48 * 0.7)
        assertEquals(144.58f, rc.rcCommandRawToDegreesPerSecond(1750, 0.7f, 1f, 0f, true, 10), 0.01f);
        // 1250 lies as far below the center as 1750 lies above it, so the result is the same value
        // negated.
        assertEquals(-144.58f, rc.rcCommandRawToDegreesPerSecond(1250, 0.7f, 1f, 0f, true, 10), 0.01f);
        // cubic expo 0.5 at half stick: 0.5^3 * 0.5 + 0.5 * 0.5 = 0.28125 of 200
        assertEquals(56.25f, rc.rcCommandRawToDegreesPerSecond(1750, 0f, 1f, 0.5f, true, 0), 0.01f);
        // rcRate above 2 is stretched: 2.5 + 14.54 * 0.5 = 9.77, then clamped at 1998
        assertEquals(1954f, rc.getMaxAngularVel(0f, 2.5f, 0f, true, 0), 0.01f);
        // Rate 0.5 doubles 1954 to 3908, which is past 1998, so the clamp returns exactly 1998.
        assertEquals(1998f, rc.getMaxAngularVel(0.5f, 2.5f, 0f, true, 0), 0f);
        // without super expo: (100 * 0.7 + 27) * 500 / 16 / 4.1
        assertEquals(739.33f, rc.getMaxAngularVel(0.7f, 1f, 0f, false, 0), 0.01f);

        // before API 1.20: square expo and constant 205.85: (0.5^2 * 0.5 + 0.25) * 205.85
        RateCurve old = new RateCurve(Version.valueOf("1.19.0"));
        assertEquals(64.33f, old.rcCommandRawToDegreesPerSecond(1750, 0f, 1f, 0.5f, true, 0), 0.01f);
        // API 1.15 is older still, and the maximum comes out as 0.
        assertEquals(0f, new RateCurve(Version.valueOf("1.15.0")).getMaxAngularVel(0.7f, 1f, 0f, true, 0), 0f);
    }

    @Test
    public void fcVariantFromFourCharacterCode() {
        // Each row gives the code, the firmware type and the display name; INAV is not recognized
        // and maps to unknown.
        String[][] cases = {{"BTFL", "betaflight", "Betaflight"}, {"CLFL", "cleanflight", "Cleanflight"},
                {"BTTR", "butterflight", "ButterFlight"}, {"RCFL", "raceflight", "RaceFlight"},
                {"INAV", "unknown", "Unknown"}};
        for (String[] c : cases) {
            FcVariant v = new FcVariant();
            // The variant arrives as the four ASCII bytes of its code.
            v.setMspData(new MspSerialData(2, c[0].getBytes()));
            assertEquals(c[1], v.getFirmwareType());
            assertEquals(c[2], v.getFcVariantName());
            // Each is-check is true only for its own code, so the other three checks stay false.
            assertEquals(c[0].equals("BTFL"), v.isBetaflight());
            assertEquals(c[0].equals("CLFL"), v.isCleanflight());
            assertEquals(c[0].equals("BTTR"), v.isButterflight());
            assertEquals(c[0].equals("RCFL"), v.isRaceflight());
        }
        // A variant that was never given data is not Betaflight.
        assertFalse(new FcVariant().isBetaflight());
    }
}
