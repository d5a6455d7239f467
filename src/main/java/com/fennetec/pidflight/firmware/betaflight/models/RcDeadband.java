/*
 * Decodes RC deadband settings from an MSP payload whose contents grow with the API version of the
 * shared FC. From 1.15.0 the payload holds three single-byte deadbands, and from 1.17.0 a 16-bit
 * 3D throttle deadband follows them.
 */
package com.fennetec.pidflight.firmware.betaflight.models;

import com.fennetec.pidflight.serial.MspSerialData;
import com.github.zafarkhaja.semver.Version;

public class RcDeadband extends MspModel {
    /**
     * Each deadband starts at 0 and stays 0 when the connected API predates the version that sends
     * it; below 1.15.0, all four remain 0.
     */
    private int deadband = 0;
    private int yawDeadband = 0;
    private int altHoldDeadband = 0;
    private int throttle3DDeadband = 0;

    private FC fc;

    /**
     * Constructor where a Flight Controller is passed.
     *
     *
     * @param fc            Flight Controller object
     */
    public RcDeadband(FC fc) {
        this.fc = fc;
    }

    public int getDeadband() {
        return deadband;
    }

    public int getYawDeadband() {
        return yawDeadband;
    }

    public int getAltHoldDeadband() {
        return altHoldDeadband;
    }

    public int getThrottle3DDeadband() {
        return throttle3DDeadband;
    }

    @Override
    public void setMspData(MspSerialData mspData) {
        super.setMspData(mspData);

        // The two checks run one after the other. Since 1.17.0 implies 1.15.0, the 16-bit value is
        // always read after the three bytes, never on its own.
        if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.15.0"))) {
            deadband = mspData.read8();
            yawDeadband = mspData.read8();
            altHoldDeadband = mspData.read8();
        }

        if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.17.0"))) {
            throttle3DDeadband = mspData.read16();
        }
    }

    @Override
    public String toString() {
        return "RcDeadband{" +
                "deadband=" + deadband +
                ", yawDeadband=" + yawDeadband +
                ", altHoldDeadband=" + altHoldDeadband +
                ", throttle3DDeadband=" + throttle3DDeadband +
                '}';
    }
}
