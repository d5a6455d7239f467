/*
 * Chooses and builds the settings model that matches the firmware version byte in a KISS payload.
 * getSetting returns null until setKissData has run.
 */
package com.fennetec.pidflight.firmware.kiss.models;

import com.fennetec.pidflight.serial.KissSerialData;

public class Settings extends KissModel
{
    private SettingsModel model;

    @Override
    public void setKissData(KissSerialData serialData)
    {
        super.setKissData(serialData);

        // The version is taken from byte 92 of the payload.
        int version = serialData.peek8(92);

        // The three branches cover every int value, so a model is always built. For example, 110
        // selects Settings108, 107 selects Settings107, and 99 selects Settings106.
        if(version >= 108)
        {
            model = new Settings108(serialData);
        }
        else if(version == 107)
        {
            model = new Settings107(serialData);
        }
        else if(version <= 106)
        {
            model = new Settings106(serialData);
        }
    }

    public SettingsModel getSetting()
    {
        return model;
    }
}
