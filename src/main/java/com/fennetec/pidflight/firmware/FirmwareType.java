/*
 * Maps the lowercase firmware identifier constants to display names, and falls back to "Unknown"
 * for any string that matches none of them.
 */
package com.fennetec.pidflight.firmware;

public class FirmwareType {
    private static final String CLEANFLIGHT_NAME = "Cleanflight";
    private static final String BETAFLIGHT_NAME = "Betaflight";
    private static final String KISS_NAME = "KISS";
    private static final String RACEFLIGHT_NAME = "RaceFlight";
    private static final String RACEFLIGHTONE_NAME = "RaceFlight One";
    private static final String BUTTERFLIGHT_NAME = "ButterFlight";
    private static final String UNKNOWN_NAME = "Unknown";

    /**
     * These are the keys getFirmwareTypeName compares against. UNKNOWN has no branch of its own
     * and reaches the "Unknown" fallback like any other unmatched string.
     */
    public static final String CLEANFLIGHT = "cleanflight";
    public static final String BETAFLIGHT = "betaflight";
    public static final String KISS = "kiss";
    public static final String RACEFLIGHT = "raceflight";
    public static final String RACEFLIGHTONE = "raceflightone";
    public static final String BUTTERFLIGHT = "butterflight";
    public static final String UNKNOWN = "unknown";

    /**
     * Tests the identifiers one after another with case-sensitive equals. So "betaflight" gives
     * "Betaflight", but "Betaflight" or "BETAFLIGHT" gives "Unknown". A null argument throws
     * NullPointerException at the first equals call.
     */
    public static String getFirmwareTypeName(String firmwareType) {
        if (firmwareType.equals(CLEANFLIGHT)) {
            return CLEANFLIGHT_NAME;
        } else if (firmwareType.equals(BETAFLIGHT)) {
            return BETAFLIGHT_NAME;
        } else if (firmwareType.equals(KISS)) {
            return KISS_NAME;
        } else if (firmwareType.equals(RACEFLIGHT)) {
            return RACEFLIGHT_NAME;
        } else if (firmwareType.equals(RACEFLIGHTONE)) {
            return RACEFLIGHTONE_NAME;
        }  else if (firmwareType.equals(BUTTERFLIGHT)) {
            return BUTTERFLIGHT_NAME;
        }
        return UNKNOWN_NAME;
    }
}
