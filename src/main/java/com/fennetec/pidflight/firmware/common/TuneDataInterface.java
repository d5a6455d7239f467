/*
 * Converts one block of tune data to and from a JSON object.
 */
package com.fennetec.pidflight.firmware.common;

import org.json.JSONException;
import org.json.JSONObject;

public interface TuneDataInterface
{
    JSONObject getAsJson() throws JSONException;

    void setFromJson(JSONObject jsonObject) throws JSONException;
}
