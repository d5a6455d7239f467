/*
 * Converts Betaflight stick positions into rotation rates in degrees per second from the rate, RC
 * rate, expo, super-expo and deadband settings. The API version given to the constructor marks
 * versions below 1.16.0 as legacy. On each call it also picks the expo power and rate constant at
 * 1.20.0. getMaxAngularVel runs the full-stick value maxRc through the same conversion.
 */
package com.fennetec.pidflight.firmware.betaflight;

import com.github.zafarkhaja.semver.Version;

public class RateCurve {
    public static final String TAG = RateCurve.class.getSimpleName();

    /**
     * This stick range is shared by every instance. rcCommand measures deflection from midRc, and
     * getMaxAngularVel feeds in maxRc. Because the fields are public static and not final,
     * changing one alters every curve.
     */
    public static int midRc = 1500;
    public static int minRc = 1000;
    public static int maxRc = 2000;

    private boolean isLegacy = false;
    private Version apiVersion;

    public RateCurve(Version apiVersion) {
        this.apiVersion = apiVersion;
        if (!this.apiVersion.greaterThanOrEqualTo(Version.valueOf("1.16.0"))) {
            isLegacy = true;
        }
    }

    /**
     * Constrain given value
     */
    private float constrain(float n, float min, float max) {
        return Math.max(min, Math.min(n, max));
    }

    /*
    * This function calculates the raw command based on the deadband and midrc.
    * It limits the max command to be 500 again based on the deadband and midrc.
    * It multiplies the command with the rcRate.
    */
    private float rcCommand(int rcData, float rcRate, int deadband) {
        // Deflection from center minus the deadband, floored at 0 and capped at 500. For example,
        // rcData 1800 with deadband 10 gives min(max(300 - 10, 0), 500) = 290. That value is then
        // scaled by rcRate and negated below center.
        int tmp = Math.min(Math.max(Math.abs(rcData - midRc) - deadband, 0), 500);
        float result = tmp * rcRate;
        if (rcData < midRc) {
            result = -result;
        }
        return result;
    }

    /**
     * Convert raw RC commands into degrees per second for a particular axis.
     */
    public float rcCommandRawToDegreesPerSecond(int rcData, float rate, float rcRate, float rcExpo, boolean superExpoActive, int deadband) {
        float angleRate;
        float maxRate;
        float rcRateConstant;
        float rcCommandf;
        float rcCommandfAbs;
        float rcSuperfactor;
        float rcInput;
        float expoPower;

        float incremental = 14.54f;
        // RC rates above 2.0 grow steeply. For example, rcRate 2.1 becomes 2.1 + 14.54 * 0.1 =
        // 3.554 before any later step uses it.
        if (rcRate > 2.0f) {
            rcRate += incremental * (rcRate - 2.0f);
        }

        rcCommandf = rcCommand(rcData, rcRate, deadband);

        // maxRate is the largest command rcCommand can yield for this rcRate (500 * rcRate), so
        // dividing by it normalizes the command to the range -1 to 1.
        maxRate = 500.0f * rcRate;

        if (apiVersion.greaterThanOrEqualTo(Version.valueOf("1.20.0"))) {
            rcRateConstant = 200.0f;
            expoPower = 3;
        } else {
            rcRateConstant = 205.85f;
            expoPower = 2;
        }

        // Expo mixes a power term (cubic from 1.20.0, squared before that) with the linear
        // command, weighted by rcExpo. With deadband 0 at full stick the normalized magnitude is
        // 1, so expo leaves the command unchanged there.
        if (rcExpo > 0) {
            rcCommandfAbs = Math.abs(rcCommandf) / maxRate;
            rcCommandf = (float) (rcCommandf * Math.pow(rcCommandfAbs, expoPower) * rcExpo + rcCommandf * (1 - rcExpo));
        }

        // compute scaled RC command
        rcInput = rcCommandf / maxRate;

        if (superExpoActive) {
            // The denominator is kept between 0.01 and 1, so the factor runs from 1 up to at most
            // 100. For example, rcInput 1 with rate 0.7 gives 1 / 0.3 ≈ 3.33.
            rcSuperfactor = 1.0f / (constrain(1.0f - (Math.abs(rcInput) * rate), 0.01f, 1.00f));
            angleRate = rcRateConstant * rcRate * rcInput * rcSuperfactor;
        } else {
            angleRate = ((100 * rate + 27) * rcCommandf / 16) / 4.1f;
        }
        // The result is clamped to ±1998 degrees per second whichever formula produced it.
        return constrain(angleRate, -1998.0f, 1998.0f);
    }

    public float getMaxAngularVel(float rate, float rcRate, float rcExpo, boolean superExpoActive, int deadband) {
        float maxAngularVel = 0;
        // Legacy API versions get 0 instead of a computed rate.
        if (!isLegacy) {
            maxAngularVel = rcCommandRawToDegreesPerSecond(maxRc, rate, rcRate, rcExpo, superExpoActive, deadband);
        }
        return maxAngularVel;
    }
}
