package flightcontroller;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import flightcontroller.MspFlightController.CliSetting;

/**
 * Sample data for the flight controller stand-ins: one board of each kind, in the layouts that
 * each firmware reports.
 */
public final class SampleBoards {
    private SampleBoards() {
    }

    /**
     * The stand-in of a kind named on the start command (msp, raceflight, cli, kiss, hid), or null
     * for none.
     */
    public static FlightController create(String kind) {
        switch (kind) {
            case "msp":
                return betaflight();
            case "raceflight":
                return raceflight();
            case "cli":
                return cli();
            case "kiss":
                return kiss();
            case "hid":
                return raceflightOne();
            default:
                return null;
        }
    }

    /**
     * Betaflight 3.5.0, MSP API 1.40, on an OMNIBUSF4.
     */
    public static MspFlightController betaflight() {
        Map<Integer, byte[]> payloads = new LinkedHashMap<>();
        payloads.put(1, bytes(0, 1, 40));
        payloads.put(2, "BTFL".getBytes());
        payloads.put(3, bytes(3, 5, 0));
        payloads.put(4, join("OBF4".getBytes(), bytes(0, 0)));
        payloads.put(5, "Nov 01 201810:00:00".getBytes());
        payloads.put(36, bytes(0, 0, 0, 0));
        payloads.put(59, bytes(1));
        // PID: roll, pitch, yaw, then seven more triples
        payloads.put(112, bytes(40, 40, 30, 58, 50, 35, 70, 45, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 50, 75, 40, 0, 0, 0, 0, 0, 0, 0, 0));
        // PID advanced (API 1.40): ... feed-forward roll, pitch, yaw (16 bit) and anti gravity mode
        payloads.put(94, bytes(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 55, 55, 94, 1, 136, 19, 0, 0,
                0, 0, 1, 0, 0, 5, 20, 60, 0, 60, 0, 60, 0, 0));
        // Rates: RC rate 1.0, expo 0, roll/pitch/yaw rate 0.7, TPA 0.1, throttle mid 0.5 and expo 0,
        // TPA breakpoint 1650, yaw expo 0, yaw RC rate 1.0, pitch RC rate 1.0 and expo 0
        payloads.put(111, bytes(100, 0, 70, 70, 70, 10, 50, 0, 0x72, 0x06, 0, 100, 100, 0));
        payloads.put(98, bytes());
        payloads.put(125, bytes(0, 0, 40, 50, 0));
        payloads.put(160, bytes(0x39, 0x00, 0x21, 0x00, 0x0f, 0x51, 0x36, 0x34, 0x32, 0x33, 0x39, 0x38));
        return new MspFlightController(payloads);
    }

    /**
     * RaceFlight 1.9.9 over MSP, its tuning in the text link.
     */
    public static MspFlightController raceflight() {
        Map<Integer, byte[]> payloads = new LinkedHashMap<>();
        payloads.put(1, bytes(0, 1, 31));
        payloads.put(2, "RCFL".getBytes());
        payloads.put(3, bytes(1, 9, 9));
        payloads.put(4, join("REVO".getBytes(), bytes(0, 0)));
        Map<String, String> text = new LinkedHashMap<>();
        String[] keys = {"frkp", "frki", "frkd", "fpkp", "fpki", "fpkd", "fykp", "fyki", "fykd",
                "frrate", "fprate", "fyrate", "frexpo", "fpexpo", "fyexpo", "fracrop", "fpacrop", "fyacrop"};
        String[] values = {"4.5", "0.04", "0.02", "4.6", "0.05", "0.021", "7.0", "0.06", "0.0",
                "400.0", "400.0", "350.0", "50.0", "50.0", "40.0", "140.0", "140.0", "120.0"};
        for (int i = 0; i < keys.length; i++) {
            text.put(keys[i], values[i]);
        }
        return new MspFlightController(payloads).text(text);
    }

    /**
     * The Betaflight board, already in its CLI.
     */
    public static MspFlightController cli() {
        Map<String, CliSetting> settings = new LinkedHashMap<>();
        settings.put("gyro_sync_denom", CliSetting.range("1", 1, 32));
        settings.put("motor_pwm_protocol", CliSetting.list("DSHOT600", "OFF", "ONESHOT125", "ONESHOT42", "MULTISHOT", "BRUSHED", "DSHOT150", "DSHOT300", "DSHOT600", "DSHOT1200", "PROSHOT1000"));
        settings.put("p_roll", CliSetting.range("40", 0, 200));
        settings.put("i_roll", CliSetting.range("40", 0, 200));
        settings.put("d_roll", CliSetting.range("30", 0, 200));
        settings.put("rc_rate", CliSetting.range("100", 0, 255));
        settings.put("tpa_rate", CliSetting.range("10", 0, 100));
        settings.put("failsafe_delay", CliSetting.range("4", 0, 200));
        settings.put("blackbox_device", CliSetting.list("SPIFLASH", "NONE", "SPIFLASH", "SDCARD", "SERIAL"));
        settings.put("led_strip_colors", CliSetting.array("0,0,0,0", 4));
        return betaflight().cli("Betaflight / OMNIBUSF4 (OBF4) 3.5.0 Nov 01 2018 / 10:00:00 (8b3cbf7ac) MSP API: 1.40", settings, true);
    }

    /**
     * KISS firmware version 108, activated: PIDs, rates and TPA in big-endian thousandths, the
     * serial number at offset 80, the version at 92 and the activation flag at 102.
     */
    public static KissFlightController kiss() {
        byte[] settings = new byte[164];
        int[] pidsAndRates = {4500, 4500, 8000, 35, 35, 50, 10000, 10000, 0, 0, 0, 0, 0, 0,
                700, 700, 700, 200, 200, 200, 400, 400, 400};
        for (int i = 0; i < pidsAndRates.length; i++) {
            settings[2 * i] = (byte) (pidsAndRates[i] >> 8);
            settings[2 * i + 1] = (byte) pidsAndRates[i];
        }
        settings[77] = (byte) (715 >> 8);
        settings[78] = (byte) 715;
        System.arraycopy(bytes(0x1A, 0x2B, 0x3C, 0x4D, 0x5E, 0x6F, 0x70, 0x81, 0x92, 0xA3, 0xB4, 0xC5), 0, settings, 80, 12);
        settings[92] = 108;
        int[] tpa = {300, 500, 700};
        for (int i = 0; i < tpa.length; i++) {
            settings[93 + 2 * i] = (byte) (tpa[i] >> 8);
            settings[94 + 2 * i] = (byte) tpa[i];
        }
        settings[102] = 1;
        return new KissFlightController(settings);
    }

    /**
     * RaceFlight One 1.1.0 on a REVOLT, three profiles.
     */
    public static RaceFlightOneFlightController raceflightOne() {
        Map<String, String> settings = new LinkedHashMap<>();
        for (int profile = 1; profile <= 3; profile++) {
            settings.put("pname" + profile, "PROFILE" + profile);
            String[] keys = {"roll_kp", "roll_ki", "roll_kd", "pitch_kp", "pitch_ki", "pitch_kd", "yaw_kp", "yaw_ki", "yaw_kd",
                    "roll_rate", "pitch_rate", "yaw_rate", "roll_expo", "pitch_expo", "yaw_expo", "roll_acrop", "pitch_acrop", "yaw_acrop"};
            int[] values = {110, 900, 1000, 120, 950, 1050, 150, 850, 0, 400, 400, 300, 50, 50, 40, 120, 120, 100};
            for (int i = 0; i < keys.length; i++) {
                settings.put(keys[i] + profile, String.valueOf(values[i] + profile - 1));
            }
        }
        return new RaceFlightOneFlightController("RaceFlight One", "1.1.0", "REVOLT", settings);
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    private static byte[] join(byte[] first, byte[] second) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(first, 0, first.length);
        out.write(second, 0, second.length);
        return out.toByteArray();
    }
}
