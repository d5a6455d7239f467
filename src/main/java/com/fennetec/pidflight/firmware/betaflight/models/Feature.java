/*
 * Stores the 32-bit feature bitmask from an MSP reply and answers whether individual features are
 * on, where each FEATURE_ constant is a bit position. isSuperExpoRatesEnabled also consults the
 * owning FC's API version, so setApiVersion must have run before it is called.
 */
package com.fennetec.pidflight.firmware.betaflight.models;

import com.fennetec.pidflight.serial.MspSerialData;
import com.github.zafarkhaja.semver.Version;

public class Feature extends MspModel
{
    public static final int FEATURE_RX_PPM = 0;
    public static final int FEATURE_VBAT = 1;
    public static final int FEATURE_INFLIGHT_ACC_CAL = 2;
    public static final int FEATURE_RX_SERIAL = 3;
    public static final int FEATURE_MOTOR_STOP = 4;
    public static final int FEATURE_SERVO_TILT = 5;
    public static final int FEATURE_SOFTSERIAL = 6;
    public static final int FEATURE_GPS = 7;
    public static final int FEATURE_FAILSAFE = 8;
    public static final int FEATURE_SONAR = 9;
    public static final int FEATURE_TELEMETRY = 10;
    public static final int FEATURE_CURRENT_METER = 11;
    public static final int FEATURE_MODE_3D = 12;
    public static final int FEATURE_RX_PARALLEL_PWM = 13;
    public static final int FEATURE_RX_MSP = 14;
    public static final int FEATURE_RSSI_ADC = 15;
    public static final int FEATURE_LED_STRIP = 16;
    public static final int FEATURE_DISPLAY = 17;
    public static final int FEATURE_OSD = 18;
    public static final int FEATURE_BLACKBOX = 19;
    public static final int FEATURE_CHANNEL_FORWARDING = 20;
    public static final int FEATURE_TRANSPONDER = 21;
    public static final int FEATURE_AIRMODE = 22;
    public static final int FEATURE_SUPEREXPO_RATES_SDCARD = 23;
    public static final int FEATURE_VTX = 24;
    public static final int FEATURE_RX_SPI = 25;
    public static final int FEATURE_EMPTY = 26;
    public static final int FEATURE_ESC_SENSOR = 27;
    public static final int FEATURE_ANTI_GRAVITY = 28;
    public static final int FEATURE_DYNAMIC_FILTER = 29;

    private FC fc;

    private int featureMask;

    public Feature(FC fc)
    {
        this.fc = fc;
    }

    @Override
    public void setMspData(MspSerialData mspData)
    {
        super.setMspData(mspData);
        // The read fills all 32 bits of an int, so a set bit 31 makes the mask negative.
        this.featureMask = mspData.read32();
    }

    public boolean isEnabled(int position)
    {
        // Shifts the wanted bit down to position 0 and tests it for oddness; e.g. mask 0b1010 at
        // position 1 becomes 0b101, which is odd, so the feature is enabled. With a negative mask
        // the shift is arithmetic and % keeps the sign, so a set bit gives -1, which still counts
        // as enabled. Java uses only the low five bits of the shift count, so position 33 acts
        // like position 1.
        return !((featureMask >> position) % 2 == 0);
    }

    public boolean isSuperExpoRatesEnabled()
    {
        // The superexpo bit counts only for API versions from 1.16.0 up to but not including
        // 1.20.0; outside that range the result is false whatever the bit says. Throws
        // NullPointerException if the API version has not been set.
        return (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.16.0"))
            && fc.getApiVersion().lessThan(Version.valueOf("1.20.0"))
            && !((featureMask >> FEATURE_SUPEREXPO_RATES_SDCARD) % 2 == 0));
    }

    @Override
    public String toString()
    {
        return "Feature{" +
            "featureMask=" + featureMask +
            '}';
    }
}
