/*
 * Holds the tuning values shared by KISS settings models: per-axis PID gains, rate, expo and
 * curve, three further gains, and the board's serial number, firmware version and activation flag.
 * A subclass fills these from the flight controller and turns them back into a serial message
 * through getKissData. getAsJson and setFromJson move only the nine PID gains and nine rate
 * values, nested under the TUNE_DATA_PID and TUNE_DATA_RATE keys. Per-axis arrays are indexed by
 * the ROLL, PITCH and YAW constants.
 */
package com.fennetec.pidflight.firmware.kiss.models;

import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.firmware.common.TuneDataInterface;
import com.fennetec.pidflight.serial.KissSerialData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SettingsModel implements TuneDataInterface {
    /**
     * Indices into rcRate, rpyExpo and rpyCurve, and the order of the per-axis JSON keys.
     */
    public static final int ROLL = 0;
    public static final int PITCH = 1;
    public static final int YAW = 2;
    protected float rollP;
    protected float rollI;
    protected float rollD;
    protected float pitchP;
    protected float pitchI;
    protected float pitchD;
    protected float yawP;
    protected float yawI;
    protected float yawD;
    /**
     * Three extra gains kept beside the PIDs; they are not part of the JSON export or import.
     */
    protected float[] otherPids = new float[3];
    protected float[] rcRate = new float[3];
    protected float[] rpyExpo = new float[3];
    protected float[] rpyCurve = new float[3];
    /**
     * Twelve bytes, read by getSerialNumber in three groups of four.
     */
    protected byte[] serialNumber = new byte[12];
    protected int version;
    /**
     * Only the value 1 means activated. It stays 0 until a subclass sets it.
     */
    protected int isActive = 0;

    public float getRollP() {
        return rollP;
    }

    @SuppressWarnings("WeakerAccess")
    public void setRollP(float rollP) {
        this.rollP = rollP;
    }

    @SuppressWarnings("WeakerAccess")
    public float getRollI() {
        return rollI;
    }

    @SuppressWarnings("WeakerAccess")
    public void setRollI(float rollI) {
        this.rollI = rollI;
    }

    @SuppressWarnings("WeakerAccess")
    public float getRollD() {
        return rollD;
    }

    @SuppressWarnings("WeakerAccess")
    public void setRollD(float rollD) {
        this.rollD = rollD;
    }

    @SuppressWarnings("WeakerAccess")
    public float getPitchP() {
        return pitchP;
    }

    @SuppressWarnings("WeakerAccess")
    public void setPitchP(float pitchP) {
        this.pitchP = pitchP;
    }

    @SuppressWarnings("WeakerAccess")
    public float getPitchI() {
        return pitchI;
    }

    @SuppressWarnings("WeakerAccess")
    public void setPitchI(float pitchI) {
        this.pitchI = pitchI;
    }

    @SuppressWarnings("WeakerAccess")
    public float getPitchD() {
        return pitchD;
    }

    @SuppressWarnings("WeakerAccess")
    public void setPitchD(float pitchD) {
        this.pitchD = pitchD;
    }

    @SuppressWarnings("WeakerAccess")
    public float getYawP() {
        return yawP;
    }

    @SuppressWarnings("WeakerAccess")
    public void setYawP(float yawP) {
        this.yawP = yawP;
    }

    @SuppressWarnings("WeakerAccess")
    public float getYawI() {
        return yawI;
    }

    @SuppressWarnings("WeakerAccess")
    public void setYawI(float yawI) {
        this.yawI = yawI;
    }

    @SuppressWarnings("WeakerAccess")
    public float getYawD() {
        return yawD;
    }

    @SuppressWarnings("WeakerAccess")
    public void setYawD(float yawD) {
        this.yawD = yawD;
    }

    /**
     * axis must be ROLL, PITCH or YAW, and any other value throws ArrayIndexOutOfBoundsException.
     * The same holds for the other indexed accessors.
     */
    @SuppressWarnings("WeakerAccess")
    public float getRcRate(int axis) {
        return rcRate[axis];
    }

    @SuppressWarnings("WeakerAccess")
    public void setRcRate(int axis, float rcRate) {
        this.rcRate[axis] = rcRate;
    }

    @SuppressWarnings("WeakerAccess")
    public float getRpyExpo(int axis) {
        return rpyExpo[axis];
    }

    @SuppressWarnings("WeakerAccess")
    public void setRpyExpo(int axis, float rpyExpo) {
        this.rpyExpo[axis] = rpyExpo;
    }

    @SuppressWarnings("WeakerAccess")
    public float getRpyCurve(int axis) {
        return rpyCurve[axis];
    }

    @SuppressWarnings("WeakerAccess")
    public void setRpyCurve(int axis, float rpyCurve) {
        this.rpyCurve[axis] = rpyCurve;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isActivated() {
        // Any value other than 1, such as 2 or -1, reports false.
        return this.isActive == 1;
    }

    @SuppressWarnings("WeakerAccess")
    public int getVersion() {
        return version;
    }

    /**
     * Looks up the stored version number through FC.getVersionName. Subclasses can wrap the result
     * in a release label in getFirmwareVersionName.
     */
    public String getVersionName() {
        return FC.getVersionName(version);
    }

    public String getFirmwareVersionName() {
        return getVersionName();
    }

    /**
     * Formats the twelve bytes as three groups of eight uppercase hex digits joined by '-', 26
     * characters in all. Each byte is masked with 0xFF so negative bytes print as 80 to FF: byte
     * -1 gives "FF" and byte 0x05 gives "05".
     */
    public String getSerialNumber() {
        String mcuID = "";

        for (int i = 0; i < 4; i++) {
            // Integer.toString gives only one digit for 0 to 15, so this zero keeps every byte two
            // characters wide.
            if ((serialNumber[i] & 0xFF) < 0x10) {
                mcuID += "0";
            }

            mcuID += Integer.toString(serialNumber[i] & 0xFF, 16).toUpperCase();
        }

        mcuID += "-";

        for (int i = 4; i < 8; i++) {
            if ((serialNumber[i] & 0xFF) < 0x10) {
                mcuID += "0";
            }

            mcuID += Integer.toString(serialNumber[i] & 0xFF, 16).toUpperCase();
        }

        mcuID += "-";

        for (int i = 8; i < 12; i++) {
            if ((serialNumber[i] & 0xFF) < 0x10) {
                mcuID += "0";
            }

            mcuID += Integer.toString(serialNumber[i] & 0xFF, 16).toUpperCase();
        }

        return mcuID;
    }

    /**
     * Produces {TUNE_DATA_PID: {rollP..yawD}, TUNE_DATA_RATE: {rcRateRoll..rpyCurveYaw}}. These
     * key names must match the ones setFromJson reads.
     */
    @Override
    public JSONObject getAsJson() throws JSONException{
        JSONObject pidJson = new JSONObject();
        pidJson.putOpt("rollP", rollP);
        pidJson.putOpt("rollI", rollI);
        pidJson.putOpt("rollD", rollD);
        pidJson.putOpt("pitchP", pitchP);
        pidJson.putOpt("pitchI", pitchI);
        pidJson.putOpt("pitchD", pitchD);
        pidJson.putOpt("yawP", yawP);
        pidJson.putOpt("yawI", yawI);
        pidJson.putOpt("yawD", yawD);

        JSONObject rateJson = new JSONObject();
        rateJson.putOpt("rcRateRoll", rcRate[ROLL]);
        rateJson.putOpt("rcRatePitch", rcRate[PITCH]);
        rateJson.putOpt("rcRateYaw", rcRate[YAW]);

        rateJson.putOpt("rpyExpoRoll", rpyExpo[ROLL]);
        rateJson.putOpt("rpyExpoPitch", rpyExpo[PITCH]);
        rateJson.putOpt("rpyExpoYaw", rpyExpo[YAW]);

        rateJson.putOpt("rpyCurveRoll", rpyCurve[ROLL]);
        rateJson.putOpt("rpyCurvePitch", rpyCurve[PITCH]);
        rateJson.putOpt("rpyCurveYaw", rpyCurve[YAW]);

        JSONObject tuneData = new JSONObject();
        tuneData.putOpt(PidFlightApplication.TUNE_DATA_PID, pidJson);
        tuneData.putOpt(PidFlightApplication.TUNE_DATA_RATE, rateJson);
        return tuneData;
    }

    /**
     * Assigns fields one at a time, so a failure partway leaves earlier fields already replaced: a
     * missing rate object still leaves the PID values updated. FC.setTuneData puts them back.
     */
    @Override
    public void setFromJson(JSONObject tuneData) throws JSONException {
        try {
            // getJSONObject throws JSONException when the key is absent. That stops the update at
            // this point and is passed on to the caller.
            JSONObject pidJson = tuneData.getJSONObject(PidFlightApplication.TUNE_DATA_PID);

            // A missing or non-numeric value makes Float.valueOf throw NumberFormatException,
            // which the catch below passes on as a JSONException.
            rollP = Float.valueOf(pidJson.optString("rollP"));
            rollI = Float.valueOf(pidJson.optString("rollI"));
            rollD = Float.valueOf(pidJson.optString("rollD"));

            pitchP = Float.valueOf(pidJson.optString("pitchP"));
            pitchI = Float.valueOf(pidJson.optString("pitchI"));
            pitchD = Float.valueOf(pidJson.optString("pitchD"));

            yawP = Float.valueOf(pidJson.optString("yawP"));
            yawI = Float.valueOf(pidJson.optString("yawI"));
            yawD = Float.valueOf(pidJson.optString("yawD"));

            // The rate object is read only after all nine PID values have been replaced, so a
            // missing rate object fails with the PIDs already changed.
            JSONObject rateJson = tuneData.getJSONObject(PidFlightApplication.TUNE_DATA_RATE);
            rcRate[ROLL] = Float.valueOf(rateJson.optString("rcRateRoll"));
            rcRate[PITCH] = Float.valueOf(rateJson.optString("rcRatePitch"));
            rcRate[YAW] = Float.valueOf(rateJson.optString("rcRateYaw"));

            rpyExpo[ROLL] = Float.valueOf(rateJson.optString("rpyExpoRoll"));
            rpyExpo[PITCH] = Float.valueOf(rateJson.optString("rpyExpoPitch"));
            rpyExpo[YAW] = Float.valueOf(rateJson.optString("rpyExpoYaw"));

            rpyCurve[ROLL] = Float.valueOf(rateJson.optString("rpyCurveRoll"));
            rpyCurve[PITCH] = Float.valueOf(rateJson.optString("rpyCurvePitch"));
            rpyCurve[YAW] = Float.valueOf(rateJson.optString("rpyCurveYaw"));
        } catch (NumberFormatException e) {
            throw new JSONException(e.toString());
        }
    }

    public abstract KissSerialData getKissData();
}
