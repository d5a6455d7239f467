/*
 * Adapts a KISS flight controller's settings to the app's generic tune interface. It owns one
 * Settings object, and every identity getter and tune getter reads the version-specific model that
 * Settings builds. These getters therefore need Settings.setKissData to have run first, since
 * getSetting returns null until then; isInitialised reports whether that has happened. getTuneData
 * copies the pid and rate sections out of the model's JSON. setTuneData writes JSON into the model
 * and rolls back to a snapshot if that fails.
 */
package com.fennetec.pidflight.firmware.kiss.models;

import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.firmware.common.AbstractFlightController;

import org.json.JSONException;
import org.json.JSONObject;

public class FC extends AbstractFlightController
{
    public static final int KISS_SUPPORTED_VERSION_MAXIMUM = 111;
    public static final int KISS_SUPPORTED_VERSION_MINIMUM = 100;
    public static final int KISS_CRC2_VERSION = 109;

    private Settings settings = new Settings();


    @Override
    public boolean isInitialised()
    {
        return getSettings().isKissInitialised();
    }

    public Settings getSettings()
    {
        return settings;
    }

    /**
     * Turns an integer firmware version into a display string. Below 100 it is prefixed with "0."
     * (99 gives "0.99" and 5 gives "0.5"). Exactly 100 gives "1.00". Above 100 it divides by 100
     * as a float, so 109 gives "1.09", but 110 gives "1.1" because float formatting drops the
     * trailing zero.
     */
    static public final String getVersionName(int version)
    {
        String v;
        if(version < 100)
        {
            v = "0." + version;
        }
        else if(version == 100)
        {
            v = (version/100) + ".00";
        }
        else
        {
            v = String.valueOf(version / 100.0f);
        }
        return v;
    }

    @Override
    public String getChipIdentifier()
    {
        return getSettings().getSetting().getSerialNumber();
    }

    @Override
    public String getBoardName()
    {
        return "KISSFC";
    }

    @Override
    public String getFirmwareType()
    {
        return "kiss";
    }

    @Override
    public String getFirmwareVersion()
    {
        return getVersionName(getSettings().getSetting().getVersion());
    }

    @Override
    public JSONObject getTuneData()
    {
        // Only the pid and rate sections are copied; any other keys in the model's JSON are left
        // out.
        JSONObject kissJson = new JSONObject();
        // If the model's JSON lacks either section, the exception is swallowed. The object comes
        // back holding only the keys put before the failure, which may be none.
        try
        {
            JSONObject kissTuneData = getSettings().getSetting().getAsJson();
            kissJson.put(PidFlightApplication.TUNE_DATA_PID, kissTuneData.getJSONObject(PidFlightApplication.TUNE_DATA_PID));
            kissJson.put(PidFlightApplication.TUNE_DATA_RATE, kissTuneData.getJSONObject(PidFlightApplication.TUNE_DATA_RATE));
        }
        catch(JSONException e)
        {
        }
        return kissJson;
    }

    @Override
    public void setTuneData(JSONObject jsonObject) throws JSONException
    {
        // A tune that fails partway is undone with the values held before, then passed on.
        JSONObject previous = getTuneData();
        try
        {
            getSettings().getSetting().setFromJson(jsonObject);
        }
        catch(JSONException e)
        {
            // If this restore also throws, that exception reaches the caller in place of the
            // original one.
            getSettings().getSetting().setFromJson(previous);
            throw e;
        }
    }

}
