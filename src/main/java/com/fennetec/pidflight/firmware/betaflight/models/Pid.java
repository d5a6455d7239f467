/*
 * Models the PID reply: nine roll, pitch and yaw P/I/D values, plus up to twenty-one further
 * one-byte values kept in otherPids. setMspData parses a reply, and getMspData builds the matching
 * set command in the same field order. getAsJson and setFromJson carry only the nine named values
 * for tune exchange and leave otherPids untouched.
 */
package com.fennetec.pidflight.firmware.betaflight.models;

import com.fennetec.pidflight.firmware.common.TuneDataInterface;
import com.fennetec.pidflight.serial.MspSerialData;
import com.fennetec.pidflight.serial.MspSerialProtocol;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Pid extends MspModel implements TuneDataInterface
{
    private int rollP;
    private int rollI;
    private int rollD;

    private int pitchP;
    private int pitchI;
    private int pitchD;

    private int yawP;
    private int yawI;
    private int yawD;

    /**
     * Fixed at 21 slots. A shorter reply leaves the trailing slots with their earlier values,
     * which start at zero, and getMspData writes all 21.
     */
    private int[] otherPids = new int[21];

    public int getRollP()
    {
        return rollP;
    }

    public void setRollP(int rollP)
    {
        this.rollP = rollP;
    }

    public int getRollI()
    {
        return rollI;
    }

    public void setRollI(int rollI)
    {
        this.rollI = rollI;
    }

    public int getRollD()
    {
        return rollD;
    }

    public void setRollD(int rollD)
    {
        this.rollD = rollD;
    }

    public int getPitchP()
    {
        return pitchP;
    }

    public void setPitchP(int pitchP)
    {
        this.pitchP = pitchP;
    }

    public int getPitchI()
    {
        return pitchI;
    }

    public void setPitchI(int pitchI)
    {
        this.pitchI = pitchI;
    }

    public int getPitchD()
    {
        return pitchD;
    }

    public void setPitchD(int pitchD)
    {
        this.pitchD = pitchD;
    }

    public int getYawP()
    {
        return yawP;
    }

    public void setYawP(int yawP)
    {
        this.yawP = yawP;
    }

    public int getYawI()
    {
        return yawI;
    }

    public void setYawI(int yawI)
    {
        this.yawI = yawI;
    }

    public int getYawD()
    {
        return yawD;
    }

    public void setYawD(int yawD)
    {
        this.yawD = yawD;
    }

    @Override
    public void setMspData(MspSerialData mspData)
    {
        // The base step must run first: it resets the payload and marks the model initialised
        // before the reads below.
        super.setMspData(mspData);

        // stock PIDs
        setRollP(mspData.read8());
        setRollI(mspData.read8());
        setRollD(mspData.read8());
        setPitchP(mspData.read8());
        setPitchI(mspData.read8());
        setPitchD(mspData.read8());
        setYawP(mspData.read8());
        setYawI(mspData.read8());
        setYawD(mspData.read8());

        // other PIDs
        for (int i = 0, length = otherPids.length; i < length; i++) {
            // The nine stock reads above are unguarded, but each of these reads checks has8. When
            // the payload runs out, the loop keeps going and skips the remaining slots instead of
            // reading past the end.
            if (mspData.has8()) {
                otherPids[i] = mspData.read8();
            }
        }
    }

    public MspSerialData getMspData()
    {
        // Values are pushed in the same order setMspData reads them, so a parsed reply can be sent
        // back unchanged; the message always gets 9 + 21 = 30 push8 calls.
        MspSerialData msg = new MspSerialData(MspSerialProtocol.MSP_SET_PID);

        // stock PIDs
        msg.push8(getRollP());
        msg.push8(getRollI());
        msg.push8(getRollD());
        msg.push8(getPitchP());
        msg.push8(getPitchI());
        msg.push8(getPitchD());
        msg.push8(getYawP());
        msg.push8(getYawI());
        msg.push8(getYawD());

        // other PIDs
        for (int i = 0, length = otherPids.length; i < length; i++) {
            msg.push8(otherPids[i]);
        }

        return msg;
    }

    @Override
    public JSONObject getAsJson() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        // putOpt with a boxed int is never null, so all nine keys are stored, zeros included.
        jsonObject.putOpt("rollP", rollP);
        jsonObject.putOpt("rollI", rollI);
        jsonObject.putOpt("rollD", rollD);
        jsonObject.putOpt("pitchP", pitchP);
        jsonObject.putOpt("pitchI", pitchI);
        jsonObject.putOpt("pitchD", pitchD);
        jsonObject.putOpt("yawP", yawP);
        jsonObject.putOpt("yawI", yawI);
        jsonObject.putOpt("yawD", yawD);

        return jsonObject;
    }

    @Override
    public void setFromJson(JSONObject jsonObject)
    {
        // optInt returns 0 for a missing or non-numeric key, so a partial object sets the absent
        // gains to 0 instead of keeping the current ones.
        this.rollP = jsonObject.optInt("rollP");
        this.rollI = jsonObject.optInt("rollI");
        this.rollD = jsonObject.optInt("rollD");
        this.pitchP = jsonObject.optInt("pitchP");
        this.pitchI = jsonObject.optInt("pitchI");
        this.pitchD = jsonObject.optInt("pitchD");
        this.yawP = jsonObject.optInt("yawP");
        this.yawI = jsonObject.optInt("yawI");
        this.yawD = jsonObject.optInt("yawD");
    }

    @Override
    public String toString()
    {
        return "Pid{" +
            "rollP=" + rollP +
            ", rollI=" + rollI +
            ", rollD=" + rollD +
            ", pitchP=" + pitchP +
            ", pitchI=" + pitchI +
            ", pitchD=" + pitchD +
            ", yawP=" + yawP +
            ", yawI=" + yawI +
            ", yawD=" + yawD +
            ", otherPids=" + Arrays.toString(otherPids) +
            '}';
    }
}
