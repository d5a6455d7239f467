/*
 * Turns a build-info MSP reply into one string: eleven bytes, then a space, then eight more bytes,
 * with each byte taken as one character.
 */
package com.fennetec.pidflight.firmware.betaflight.models;

import com.fennetec.pidflight.serial.MspSerialData;

public class BuildInfo extends MspModel
{
    private String buildInfo;

    public String getBuildInfo()
    {
        return buildInfo;
    }

    @Override
    public void setMspData(MspSerialData mspData)
    {
        super.setMspData(mspData);

        StringBuilder msg = new StringBuilder(20);

        for (int i = 0, length = 11; i < length; i++)
        {
            msg.append((char) mspData.read8());
        }
        // The space is inserted here rather than read, giving a 20-character result that matches
        // the builder's capacity.
        msg.append(' ');

        for (int i = 0, length = 8; i < length; i++)
        {
            msg.append((char) mspData.read8());
        }

        this.buildInfo = msg.toString();
    }

    @Override
    public String toString()
    {
        return "BuildInfo{" +
            "buildInfo='" + buildInfo + '\'' +
            '}';
    }
}
