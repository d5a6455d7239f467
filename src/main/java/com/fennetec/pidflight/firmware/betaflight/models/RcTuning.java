/*
 * Holds the stick rate, expo and throttle tuning values of the flight controller and converts them
 * to and from the MSP wire format and JSON. setMspData decodes an incoming payload field by field,
 * and getMspData builds an MSP_SET_RC_TUNING message with the same fields in the same order, so
 * the two methods must change together. Which fields are present depends on the API version,
 * variant and firmware version of the FC passed to the constructor, and both methods repeat each
 * check. Most byte fields are divided by 100 into floats on read and multiplied back on write.
 */
package com.fennetec.pidflight.firmware.betaflight.models;

import com.fennetec.pidflight.firmware.common.TuneDataInterface;
import com.fennetec.pidflight.serial.MspSerialData;
import com.fennetec.pidflight.serial.MspSerialProtocol;
import com.github.zafarkhaja.semver.Version;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model to read/write Acro data from the FC via MSP
 */

public class RcTuning extends MspModel implements TuneDataInterface {
    /**
     * Rate and expo fields hold the wire byte divided by 100, so a byte of 120 is kept as 1.2.
     */
    private float rcRate = 0;
    private float rcExpo = 0;
    /**
     * Filled only for API versions below 1.7.0. From 1.7.0 rollRate and pitchRate take its place,
     * and it is set to 0.
     */
    private float rollPitchRate = 0;
    private float pitchRate = 0;
    private float rollRate = 0;
    private float yawRate = 0;
    private float dynamicThrPid = 0;
    private float throttleMid = 0;
    private float throttleExpo = 0;
    /**
     * Raw 16-bit value, stored without scaling. It is present on the wire from API 1.7.0.
     */
    private int dynamicThrBreakpoint = 0;
    private float rcYawExpo = 0;
    /**
     * Besides setMspData, SpecialParameters writes and reads this field through fc.getRcTuning()
     * on firmware before 2.9.1.
     */
    private float rcYawRate = 0;
    private float rcPitchRate = 0;
    private float rcPitchExpo = 0;
    /**
     * Both throttle limit fields are unscaled bytes, read only from API 1.41.0. Below that they
     * keep whatever they held, which is 0 and 100 on a new object.
     */
    private int throttleLimitType = 0;
    private int throttleLimitPercent = 100;
    /**
     * Queried for the API version, variant and firmware version that decide the layout in both
     * directions.
     */
    private FC fc;

    public RcTuning(FC fc) {
        this.fc = fc;
    }

    public float getRcYawRate() {
        return rcYawRate;
    }

    public void setRcYawRate(float rcYawRate) {
        this.rcYawRate = rcYawRate;
    }

    public float getRcYawExpo() {
        return rcYawExpo;
    }

    public void setRcYawExpo(float rcYawExpo) {
        this.rcYawExpo = rcYawExpo;
    }

    public int getDynamicThrBreakpoint() {
        return dynamicThrBreakpoint;
    }

    public void setDynamicThrBreakpoint(int dynamicThrBreakpoint) {
        this.dynamicThrBreakpoint = dynamicThrBreakpoint;
    }

    public float getThrottleExpo() {
        return throttleExpo;
    }

    public void setThrottleExpo(float throttleExpo) {
        this.throttleExpo = throttleExpo;
    }

    public float getThrottleMid() {
        return throttleMid;
    }

    public void setThrottleMid(float throttleMid) {
        this.throttleMid = throttleMid;
    }

    public float getDynamicThrPid() {
        return dynamicThrPid;
    }

    public void setDynamicThrPid(float dynamicThrPid) {
        this.dynamicThrPid = dynamicThrPid;
    }

    public float getYawRate() {
        return yawRate;
    }

    public void setYawRate(float yawRate) {
        this.yawRate = yawRate;
    }

    public float getRollRate() {
        return rollRate;
    }

    public void setRollRate(float rollRate) {
        this.rollRate = rollRate;
    }

    public float getPitchRate() {
        return pitchRate;
    }

    public void setPitchRate(float pitchRate) {
        this.pitchRate = pitchRate;
    }

    public float getRollPitchRate() {
        return rollPitchRate;
    }

    public void setRollPitchRate(float rollPitchRate) {
        this.rollPitchRate = rollPitchRate;
    }

    public float getRcExpo() {
        return rcExpo;
    }

    public void setRcExpo(float rcExpo) {
        this.rcExpo = rcExpo;
    }

    public float getRcRate() {
        return rcRate;
    }

    public void setRcRate(float rcRate) {
        this.rcRate = rcRate;
    }

    public float getRcPitchRate() {
        return rcPitchRate;
    }

    public void setRcPitchRate(float rcPitchRate) {
        this.rcPitchRate = rcPitchRate;
    }

    public float getRcPitchExpo() {
        return rcPitchExpo;
    }

    public void setRcPitchExpo(float rcPitchExpo) {
        this.rcPitchExpo = rcPitchExpo;
    }

    public int getThrottleLimitType() {
        return throttleLimitType;
    }

    public void setThrottleLimitType(int throttleLimitType) {
        this.throttleLimitType = throttleLimitType;
    }

    public int getThrottleLimitPercent() {
        return throttleLimitPercent;
    }

    public void setThrottleLimitPercent(int throttleLimitPercent) {
        this.throttleLimitPercent = throttleLimitPercent;
    }

    @Override
    public void setMspData(MspSerialData mspData) {
        // The superclass receives the payload first. The reads below consume it in wire order, so
        // moving any read shifts every later field.
        super.setMspData(mspData);
        // Each byte is divided by 100.0, so 75 becomes 0.75.
        setRcRate((float) (mspData.read8() / 100.0));
        setRcExpo((float) (mspData.read8() / 100.0));
        // The old API sends one combined roll/pitch byte, and newer ones send roll then pitch. The
        // fields unused by the chosen layout are zeroed so values from another layout do not
        // linger.
        if (fc.getApiVersion().lessThan(Version.valueOf("1.7.0"))) {
            setRollPitchRate((float) (mspData.read8() / 100.0));
            setPitchRate(0);
            setRollRate(0);
        } else {
            setRollPitchRate(0);
            setRollRate((float) (mspData.read8() / 100.0));
            setPitchRate((float) (mspData.read8() / 100.0));
        }
        setYawRate((float) (mspData.read8() / 100.0));
        setDynamicThrPid((float) (mspData.read8() / 100.0));
        setThrottleMid((float) (mspData.read8() / 100.0));
        setThrottleExpo((float) (mspData.read8() / 100.0));
        if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.7.0"))) {
            // The only 16-bit field in this message, stored unscaled.
            setDynamicThrBreakpoint(mspData.read16());
        } else {
            setDynamicThrBreakpoint(0);
        }
        // Yaw expo arrives from API 1.10.0. The yaw rate byte follows only for Betaflight or
        // Butterflight firmware 2.9.1 and up, or for Cleanflight with API 1.32.0 and up, matching
        // the check in getMspData.
        if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.10.0"))) {
            setRcYawExpo((float) (mspData.read8() / 100.0));
            if (((fc.getFcVariant().isBetaflight() || fc.getFcVariant().isButterflight()) && fc.getFlightControllerVersion().greaterThanOrEqualTo(Version.valueOf("2.9.1"))) || ((fc.getFcVariant().isCleanflight() && fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.32.0"))))) {
                setRcYawRate((float) (mspData.read8() / 100.0));
            } else {
                // This zeroes a yaw rate that SpecialParameters may have set on older Betaflight
                // firmware. When that message supplies the yaw rate, it has to be parsed after
                // this one.
                setRcYawRate(0);
            }
        } else {
            // rcYawRate is left untouched on this branch.
            setRcYawExpo(0);
        }
        // The separate pitch rate and pitch expo bytes exist only from API 1.37.0. Earlier APIs
        // get both zeroed.
        if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.37.0"))) {
            setRcPitchRate((float) (mspData.read8() / 100.0));
            setRcPitchExpo((float) (mspData.read8() / 100.0));
        } else {
            setRcPitchRate(0);
            setRcPitchExpo(0);
        }
        if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.41.0"))) {
            setThrottleLimitType(mspData.read8());
            setThrottleLimitPercent(mspData.read8());
        }
    }

    public MspSerialData getMspData() {
        // Builds the outgoing payload in the order setMspData reads it. Floats are multiplied by
        // 100 and rounded, so 1.2 becomes 120 even when float error gives 119.99999.
        MspSerialData mspSerialData = new MspSerialData(MspSerialProtocol.MSP_SET_RC_TUNING);
        mspSerialData.push8(Math.round(getRcRate() * 100));
        mspSerialData.push8(Math.round(getRcExpo() * 100));
        // Below API 1.7.0 only rollPitchRate is sent and rollRate and pitchRate are ignored. From
        // 1.7.0 the reverse holds.
        if (fc.getApiVersion().lessThan(Version.valueOf("1.7.0"))) {
            mspSerialData.push8(Math.round(getRollPitchRate() * 100));
        } else {
            mspSerialData.push8(Math.round(getRollRate() * 100));
            mspSerialData.push8(Math.round(getPitchRate() * 100));
        }
        mspSerialData.push8(Math.round(getYawRate() * 100));
        mspSerialData.push8(Math.round(getDynamicThrPid() * 100));
        mspSerialData.push8(Math.round(getThrottleMid() * 100));
        mspSerialData.push8(Math.round(getThrottleExpo() * 100));
        if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.7.0"))) {
            // Sent unscaled, as read.
            mspSerialData.push16(getDynamicThrBreakpoint());
        }
        if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.10.0"))) {
            mspSerialData.push8(Math.round(getRcYawExpo() * 100));
            // Check specific versions to apply RCYawRate
            if (((fc.getFcVariant().isBetaflight() || fc.getFcVariant().isButterflight()) && fc.getFlightControllerVersion().greaterThanOrEqualTo(Version.valueOf("2.9.1"))) || ((fc.getFcVariant().isCleanflight() && fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.32.0"))))) {
                mspSerialData.push8(Math.round(getRcYawRate() * 100));
            }
        }
        if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.37.0"))) {
            mspSerialData.push8(Math.round(getRcPitchRate() * 100));
            mspSerialData.push8(Math.round(getRcPitchExpo() * 100));
        }
        if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.41.0"))) {
            // The throttle limit bytes are sent as stored, without scaling.
            mspSerialData.push8(getThrottleLimitType());
            mspSerialData.push8(getThrottleLimitPercent());
        }
        return mspSerialData;
    }

    /**
     * Return json representation of object
     *
     * @return JSONObject
     * @throws JSONException
     */
    @Override
    public JSONObject getAsJson() throws JSONException {
        // Floats are stored as their String.valueOf text, such as "1.2", and the breakpoint as a
        // number. setFromJson reads back the same keys.
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("rcRate", String.valueOf(this.rcRate));
        jsonObject.putOpt("rcExpo", String.valueOf(this.rcExpo));
        jsonObject.putOpt("rollPitchRate", String.valueOf(this.rollPitchRate));
        jsonObject.putOpt("pitchRate", String.valueOf(this.pitchRate));
        jsonObject.putOpt("rollRate", String.valueOf(this.rollRate));
        jsonObject.putOpt("yawRate", String.valueOf(this.yawRate));
        jsonObject.putOpt("dynamicThrPid", String.valueOf(this.dynamicThrPid));
        jsonObject.putOpt("dynamicThrBreakpoint", this.dynamicThrBreakpoint);
        jsonObject.putOpt("rcYawExpo", String.valueOf(this.rcYawExpo));
        jsonObject.putOpt("rcYawRate", String.valueOf(this.rcYawRate));
        jsonObject.putOpt("rcPitchRate", String.valueOf(this.rcPitchRate));
        jsonObject.putOpt("rcPitchExpo", String.valueOf(this.rcPitchExpo));
        return jsonObject;
    }

    /**
     * Set from json
     *
     * @param obj
     */
    @Override
    public void setFromJson(JSONObject obj) {
        // Each float is parsed from its string with Float.valueOf, which throws
        // NumberFormatException for text that is not a number. Fields without a key here keep
        // their current values.
        this.rcRate = Float.valueOf(obj.optString("rcRate"));
        this.rcExpo = Float.valueOf(obj.optString("rcExpo"));
        this.rollPitchRate = Float.valueOf(obj.optString("rollPitchRate"));
        this.pitchRate = Float.valueOf(obj.optString("pitchRate"));
        this.rollRate = Float.valueOf(obj.optString("rollRate"));
        this.yawRate = Float.valueOf(obj.optString("yawRate"));
        this.dynamicThrPid = Float.valueOf(obj.optString("dynamicThrPid"));
        // optInt yields 0 when the key is absent or not numeric.
        this.dynamicThrBreakpoint = obj.optInt("dynamicThrBreakpoint");
        this.rcYawExpo = Float.valueOf(obj.optString("rcYawExpo"));
        this.rcYawRate = Float.valueOf(obj.optString("rcYawRate"));
        this.rcPitchRate = Float.valueOf(obj.optString("rcPitchRate"));
        this.rcPitchExpo = Float.valueOf(obj.optString("rcPitchExpo"));
    }

    @Override
    public String toString() {
        return "RcTuning{" +
                "rcRate=" + rcRate +
                ", rcExpo=" + rcExpo +
                ", rollPitchRate=" + rollPitchRate +
                ", pitchRate=" + pitchRate +
                ", rollRate=" + rollRate +
                ", yawRate=" + yawRate +
                ", dynamicThrPid=" + dynamicThrPid +
                ", throttleMid=" + throttleMid +
                ", throttleExpo=" + throttleExpo +
                ", dynamicThrBreakpoint=" + dynamicThrBreakpoint +
                ", rcYawExpo=" + rcYawExpo +
                ", rcYawRate=" + rcYawRate +
                ", rcPitchRate=" + rcPitchRate +
                ", rcPitchExpo=" + rcPitchExpo +
                ", throttleLimitType=" + throttleLimitType +
                ", throttleLimitPercent=" + throttleLimitPercent +
                '}';
    }
}
