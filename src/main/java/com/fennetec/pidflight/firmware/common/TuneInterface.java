/*
 * Describes a flight controller's identity strings and lets its tune be read and written as JSON.
 */
package com.fennetec.pidflight.firmware.common;

import org.json.JSONException;
import org.json.JSONObject;

public interface TuneInterface
{
    String getFirmwareType();

    String getFirmwareVersion();

    String getChipIdentifier();

    String getBoardName();


    JSONObject getTuneData();

    void setTuneData(JSONObject jsonObject) throws JSONException;
}
