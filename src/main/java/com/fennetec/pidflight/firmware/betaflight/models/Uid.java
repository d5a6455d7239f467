/*
 * Turns an MSP reply into a text identifier by reading three 32-bit values and joining their
 * hexadecimal forms.
 */
package com.fennetec.pidflight.firmware.betaflight.models;

import com.fennetec.pidflight.serial.MspSerialData;

/**
 * Model to query the serial number.
 */

public class Uid extends MspModel {

    /**
     * Null until setMspData runs.
     */
    private String uid;

    @Override
    public void setMspData(MspSerialData mspData) {
        super.setMspData(mspData);
        // Integer.toString with radix 16 drops leading zeros and prefixes negative values with a
        // minus sign, so the string length varies.
        uid = Integer.toString(mspData.read32(), 16);
        uid += Integer.toString(mspData.read32(), 16);
        uid += Integer.toString(mspData.read32(), 16);
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "Uid{" +
                "uid='" + uid + '\'' +
                '}';
    }
}
