/*
 * Reads and writes the MSP special-parameters message, which carries data only on firmware before
 * 2.9.1. Its first optional field is the yaw rate, which is stored in the FC's shared RcTuning
 * object rather than here, so the two models split that setting by firmware version. Below 2.9.1,
 * the remaining three fields are exchanged only from 2.8.2.
 */
package com.fennetec.pidflight.firmware.betaflight.models;

import com.fennetec.pidflight.serial.MspSerialData;
import com.fennetec.pidflight.serial.MspSerialProtocol;
import com.github.zafarkhaja.semver.Version;

/**
 * Cleanflight MSP model to read/write multiple parameters in one message
 */

public class SpecialParameters extends MspModel {
    int airModeActivateThreshold;
    int rcSmoothInterval;
    int escDesyncProtection;
    /**
     * Supplies the firmware version checks and the shared RcTuning object.
     */
    private FC fc;

    public SpecialParameters(FC fc) {
        this.fc = fc;
    }

    public int getAirModeActivateThreshold() {
        return airModeActivateThreshold;
    }

    public void setAirModeActivateThreshold(int airModeActivateThreshold) {
        this.airModeActivateThreshold = airModeActivateThreshold;
    }

    public int getRcSmoothInterval() {
        return rcSmoothInterval;
    }

    public void setRcSmoothInterval(int rcSmoothInterval) {
        this.rcSmoothInterval = rcSmoothInterval;
    }

    public int getEscDesyncProtection() {
        return escDesyncProtection;
    }

    public void setEscDesyncProtection(int escDesyncProtection) {
        this.escDesyncProtection = escDesyncProtection;
    }

    @Override
    public void setMspData(MspSerialData mspData) {
        super.setMspData(mspData);
        // Nothing is read from 2.9.1 on. For example, firmware 2.8.1 yields only the yaw rate
        // byte, 2.8.2 adds the threshold, interval and protection values, and 2.7.x reads nothing.
        if (fc.getFlightControllerVersion().lessThan(Version.valueOf("2.9.1"))) {
            if (fc.getFlightControllerVersion().greaterThanOrEqualTo(Version.valueOf("2.8.0"))) {
                fc.getRcTuning().setRcYawRate((float) (mspData.read8() / 100.0));
            }
            if (fc.getFlightControllerVersion().greaterThanOrEqualTo(Version.valueOf("2.8.2"))) {
                // Read order is a 16-bit threshold, an 8-bit interval and a 16-bit protection
                // value, matching getMspData.
                setAirModeActivateThreshold(mspData.read16());
                setRcSmoothInterval(mspData.read8());
                setEscDesyncProtection(mspData.read16());
            }
        }
    }

    public MspSerialData getMspData() {
        MspSerialData serialData = new MspSerialData(MspSerialProtocol.MSP_SET_SPECIAL_PARAMETERS);
        if (fc.getFlightControllerVersion().lessThan(Version.valueOf("2.9.1"))) {
            // The yaw rate is taken from RcTuning, multiplied by 100 and rounded.
            serialData.push8(Math.round(fc.getRcTuning().getRcYawRate() * 100));
            if (fc.getFlightControllerVersion().greaterThanOrEqualTo(Version.valueOf("2.8.2"))) {
                serialData.push16(getAirModeActivateThreshold());
                serialData.push8(getRcSmoothInterval());
                serialData.push16(getEscDesyncProtection());
            }
        }  else {
            // Returns null from 2.9.1 on, so callers must check before sending.
            serialData = null;
        }
        return serialData;
    }

    @Override
    public String toString() {
        return "SpecialParameters{" +
                "airModeActivateThreshold=" + airModeActivateThreshold +
                ", rcSmoothInterval=" + rcSmoothInterval +
                ", escDesyncProtection=" + escDesyncProtection +
                '}';
    }
}
