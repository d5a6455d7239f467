/*
 * Holds the four-character firmware code from an MSP reply and maps it to a lowercase firmware
 * type and a display name. setMspData reads exactly four bytes as characters. getFirmwareType
 * compares that code against the four known constants, and each isX check tests for one of them.
 */
package com.fennetec.pidflight.firmware.betaflight.models;

import com.fennetec.pidflight.firmware.FirmwareType;
import com.fennetec.pidflight.serial.MspSerialData;

public class FcVariant extends MspModel
{
    public final static String CLEANFLIGHT = "CLFL"; // cleanflight
    public final static String BETAFLIGHT = "BTFL"; // betaflight
    public final static String RACEFLIGHT = "RCFL"; // raceflight
    public final static String BUTTERFLIGHT = "BTTR"; // butterflight

    /**
     * Null until setFcVariant or an MSP reply sets it; the accessors below handle null rather than
     * throwing.
     */
    private String fcVariant;

    /**
     * Sets the code without an MSP reply, so this does not mark the model initialised.
     */
    public void setFcVariant(String fcVariant)
    {
        this.fcVariant = fcVariant;
    }

    public String getFcVariant()
    {
        return fcVariant;
    }

    public String getFirmwareType()
    {
        // Any other code, including null or an unrecognised one, yields "unknown"; e.g. "BTFL"
        // gives "betaflight".
        String firmwareType = "unknown";

        if (fcVariant != null) {
            if (fcVariant.equals(CLEANFLIGHT)) {
                firmwareType = "cleanflight";
            } else if (fcVariant.equals(BETAFLIGHT)) {
                firmwareType = "betaflight";
            } else if (fcVariant.equals(RACEFLIGHT)) {
                firmwareType = "raceflight";
            } else if (fcVariant.equals(BUTTERFLIGHT)) {
                firmwareType = "butterflight";
            }
        }

        return firmwareType;
    }

    public String getFcVariantName()
    {
        // The display name is looked up by FirmwareType from the lowercase type string.
        return FirmwareType.getFirmwareTypeName(getFirmwareType());
    }

    public boolean isBetaflight()
    {
        return fcVariant != null && fcVariant.equals(BETAFLIGHT);
    }

    public boolean isCleanflight()
    {
        return fcVariant != null && fcVariant.equals(CLEANFLIGHT);
    }

    public boolean isRaceflight()
    {
        return fcVariant != null && fcVariant.equals(RACEFLIGHT);
    }

    public boolean isButterflight()
    {
        return fcVariant != null && fcVariant.equals(BUTTERFLIGHT);
    }

    @Override
    public void setMspData(MspSerialData mspData)
    {
        super.setMspData(mspData);

        StringBuilder msg = new StringBuilder(4);

        for (int i = 0, length = 4; i < length; i++) {
            msg.append((char) mspData.read8());
        }

        // Unlike BoardInfo, the characters are not trimmed, so the comparisons require an exact
        // four-character match.
        this.fcVariant = msg.toString();
    }

    @Override
    public String toString()
    {
        return "FcVariant{" +
            "fcVariant='" + fcVariant + '\'' +
            '}';
    }
}
