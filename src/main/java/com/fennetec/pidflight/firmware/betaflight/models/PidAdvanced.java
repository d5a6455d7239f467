/*
 * Holds the advanced PID tuning settings of a flight controller and converts them to and from an
 * MSP byte payload whose layout depends on the controller's API version. setMspData decodes a
 * received payload field by field. getMspData encodes the same fields in the same order into an
 * MSP_SET_PID_ADVANCED message. The version checks in both methods must stay in step, so a value
 * read from a given byte offset is written back to that same offset. Both methods ask the shared
 * FC object for the API version on every call, so that version has to be known before either is
 * used.
 */
package com.fennetec.pidflight.firmware.betaflight.models;

import com.fennetec.pidflight.firmware.common.TuneDataInterface;
import com.fennetec.pidflight.serial.MspSerialData;
import com.fennetec.pidflight.serial.MspSerialProtocol;
import com.github.zafarkhaja.semver.Version;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a plain int whatever its wire width. A field in a block that the connected
 * version does not send keeps its previous value, which is 0 on a new object. Only the three
 * feedforward gains take part in the JSON round trip.
 */
public class PidAdvanced extends MspModel implements TuneDataInterface {
    /**
     * These first five values are read for every API version: three 16-bit values followed by two
     * single bytes.
     */
    private int rollPitchItermIgnoreRate;
    private int yawItermIgnoreRate;
    private int yawPLimit;
    private int deltaMethod;
    private int vbatPidCompensation;
    /**
     * Shares one byte slot with dtermSetpointTransition. From API 1.40.0 that slot fills this
     * field; below it, the slot fills dtermSetpointTransition. So only one of the two is current
     * for a given controller.
     */
    private int feedForwardTransition;
    private int dtermSetpointTransition;
    /**
     * Carried twice from API 1.39.0: once in a byte slot after the transition byte and once in a
     * 16-bit slot later on. Reading lets the 16-bit value overwrite the byte. Writing caps the
     * byte copy at 254, so a weight of 300 goes out as 254 and then as 300.
     */
    private int dtermSetpointWeight;
    private int toleranceBand;
    private int toleranceBandReduction;
    private int itermThrottleGain;
    private int pidMaxVelocity;
    private int pidMaxVelocityYaw;
    /**
     * Later fields arrive in blocks: level values from API 1.24.0, I-term throttle values from
     * 1.36.0, I-term rotation through anti-gravity from 1.40.0, and the D-min and integrated yaw
     * values from 1.41.0.
     */
    private int levelAngleLimit;
    private int levelSensitivity;
    private int itermThrottleThreshold;
    private int itermAcceleratorGain;
    private int itermRotation;
    private int smartFeedForward;
    private int itermRelax;
    private int itermRelaxType;
    private int absoluteControlGain;
    private int throttleBoost;
    private int acroTrainerAngleLimit;
    private int feedForwardRoll;
    private int feedForwardPitch;
    private int feedForwardYaw;
    private int antiGravityMode;
    private int dMinRoll;
    private int dMinPitch;
    private int dMinYaw;
    private int dMinGain;
    private int dMinAdvance;
    private int useIntegratedYaw;
    private int integratedYawRelax;

    /**
     * Supplies the API version that selects the payload layout. It is queried on every encode and
     * decode rather than cached, so a changed version takes effect on the next call.
     */
    private FC fc;

    /**
     * Constructor where a Flight Controller is passed.
     *
     *
     * @param fc    Flight Controller object
     */
    public PidAdvanced(FC fc) {
        super();
        this.fc = fc;
    }

    public int getRollPitchItermIgnoreRate() {
        return rollPitchItermIgnoreRate;
    }

    public void setRollPitchItermIgnoreRate(int rollPitchItermIgnoreRate) {
        this.rollPitchItermIgnoreRate = rollPitchItermIgnoreRate;
    }

    public int getYawItermIgnoreRate() {
        return yawItermIgnoreRate;
    }

    public void setYawItermIgnoreRate(int yawItermIgnoreRate) {
        this.yawItermIgnoreRate = yawItermIgnoreRate;
    }

    public int getYawPLimit() {
        return yawPLimit;
    }

    public void setYawPLimit(int yawPLimit) {
        this.yawPLimit = yawPLimit;
    }

    public int getDeltaMethod() {
        return deltaMethod;
    }

    public void setDeltaMethod(int deltaMethod) {
        this.deltaMethod = deltaMethod;
    }

    public int getVbatPidCompensation() {
        return vbatPidCompensation;
    }

    public void setVbatPidCompensation(int vbatPidCompensation) {
        this.vbatPidCompensation = vbatPidCompensation;
    }

    public int getFeedForwardTransition() {
        return feedForwardTransition;
    }

    public void setFeedForwardTransition(int feedForwardTransition) {
        this.feedForwardTransition = feedForwardTransition;
    }

    public int getDtermSetpointTransition() {
        return dtermSetpointTransition;
    }

    public void setDtermSetpointTransition(int dtermSetpointTransition) {
        this.dtermSetpointTransition = dtermSetpointTransition;
    }

    public int getDtermSetpointWeight() {
        return dtermSetpointWeight;
    }

    public void setDtermSetpointWeight(int dtermSetpointWeight) {
        this.dtermSetpointWeight = dtermSetpointWeight;
    }

    public int getToleranceBand() {
        return toleranceBand;
    }

    public void setToleranceBand(int toleranceBand) {
        this.toleranceBand = toleranceBand;
    }

    public int getToleranceBandReduction() {
        return toleranceBandReduction;
    }

    public void setToleranceBandReduction(int toleranceBandReduction) {
        this.toleranceBandReduction = toleranceBandReduction;
    }

    public int getItermThrottleGain() {
        return itermThrottleGain;
    }

    public void setItermThrottleGain(int itermThrottleGain) {
        this.itermThrottleGain = itermThrottleGain;
    }

    public int getPidMaxVelocity() {
        return pidMaxVelocity;
    }

    public void setPidMaxVelocity(int pidMaxVelocity) {
        this.pidMaxVelocity = pidMaxVelocity;
    }

    public int getPidMaxVelocityYaw() {
        return pidMaxVelocityYaw;
    }

    public void setPidMaxVelocityYaw(int pidMaxVelocityYaw) {
        this.pidMaxVelocityYaw = pidMaxVelocityYaw;
    }

    public int getLevelAngleLimit() {
        return levelAngleLimit;
    }

    public void setLevelAngleLimit(int levelAngleLimit) {
        this.levelAngleLimit = levelAngleLimit;
    }

    public int getLevelSensitivity() {
        return levelSensitivity;
    }

    public void setLevelSensitivity(int levelSensitivity) {
        this.levelSensitivity = levelSensitivity;
    }

    public int getItermThrottleThreshold() {
        return itermThrottleThreshold;
    }

    public void setItermThrottleThreshold(int itermThrottleThreshold) {
        this.itermThrottleThreshold = itermThrottleThreshold;
    }

    public int getItermAcceleratorGain() {
        return itermAcceleratorGain;
    }

    public void setItermAcceleratorGain(int itermAcceleratorGain) {
        this.itermAcceleratorGain = itermAcceleratorGain;
    }

    public int getItermRotation() {
        return itermRotation;
    }

    public void setItermRotation(int itermRotation) {
        this.itermRotation = itermRotation;
    }

    public int getSmartFeedForward() {
        return smartFeedForward;
    }

    public void setSmartFeedForward(int smartFeedForward) {
        this.smartFeedForward = smartFeedForward;
    }

    public int getItermRelax() {
        return itermRelax;
    }

    public void setItermRelax(int itermRelax) {
        this.itermRelax = itermRelax;
    }

    public int getItermRelaxType() {
        return itermRelaxType;
    }

    public void setItermRelaxType(int itermRelaxType) {
        this.itermRelaxType = itermRelaxType;
    }

    public int getAbsoluteControlGain() {
        return absoluteControlGain;
    }

    public void setAbsoluteControlGain(int absoluteControlGain) {
        this.absoluteControlGain = absoluteControlGain;
    }

    public int getThrottleBoost() {
        return throttleBoost;
    }

    public void setThrottleBoost(int throttleBoost) {
        this.throttleBoost = throttleBoost;
    }

    public int getAcroTrainerAngleLimit() {
        return acroTrainerAngleLimit;
    }

    public void setAcroTrainerAngleLimit(int acroTrainerAngleLimit) {
        this.acroTrainerAngleLimit = acroTrainerAngleLimit;
    }

    public int getFeedForwardRoll() {
        return feedForwardRoll;
    }

    public void setFeedForwardRoll(int feedForwardRoll) {
        this.feedForwardRoll = feedForwardRoll;
    }

    public int getFeedForwardPitch() {
        return feedForwardPitch;
    }

    public void setFeedForwardPitch(int feedForwardPitch) {
        this.feedForwardPitch = feedForwardPitch;
    }

    public int getFeedForwardYaw() {
        return feedForwardYaw;
    }

    public void setFeedForwardYaw(int feedForwardYaw) {
        this.feedForwardYaw = feedForwardYaw;
    }

    public int getAntiGravityMode() {
        return antiGravityMode;
    }

    public void setAntiGravityMode(int antiGravityMode) {
        this.antiGravityMode = antiGravityMode;
    }

    public int getDMinRoll() {
        return dMinRoll;
    }

    public void setDMinRoll(int dMinRoll) {
        this.dMinRoll = dMinRoll;
    }

    public int getDMinPitch() {
        return dMinPitch;
    }

    public void setDMinPitch(int dMinPitch) {
        this.dMinPitch = dMinPitch;
    }

    public int getDMinYaw() {
        return dMinYaw;
    }

    public void setDMinYaw(int dMinYaw) {
        this.dMinYaw = dMinYaw;
    }

    public int getDMinGain() {
        return dMinGain;
    }

    public void setDMinGain(int dMinGain) {
        this.dMinGain = dMinGain;
    }

    public int getDMinAdvance() {
        return dMinAdvance;
    }

    public void setDMinAdvance(int dMinAdvance) {
        this.dMinAdvance = dMinAdvance;
    }

    public int getUseIntegratedYaw() {
        return useIntegratedYaw;
    }

    public void setUseIntegratedYaw(int useIntegratedYaw) {
        this.useIntegratedYaw = useIntegratedYaw;
    }

    public int getIntegratedYawRelax() {
        return integratedYawRelax;
    }

    public void setIntegratedYawRelax(int integratedYawRelax) {
        this.integratedYawRelax = integratedYawRelax;
    }

    @Override
    public void setMspData(MspSerialData mspData) {
        // Each read below advances through the payload, so the order of these reads is the wire
        // order and must match the push order in getMspData.
        super.setMspData(mspData);
        rollPitchItermIgnoreRate = mspData.read16();
        yawItermIgnoreRate = mspData.read16();
        yawPLimit = mspData.read16();
        // Single bytes, unlike the three 16-bit values before them.
        deltaMethod = mspData.read8();
        vbatPidCompensation = mspData.read8();

        // Each nested check adds the block that this API version appends to the end of the
        // payload, so a lower version simply stops reading earlier. An API of 1.38.0, for example,
        // reads up to and including itermAcceleratorGain and leaves every later field untouched.
        if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.20.0"))) {
            // This inner check only picks which field the shared byte lands in; the byte is
            // consumed either way, keeping the following offsets aligned.
            if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.40.0"))) {
                feedForwardTransition = mspData.read8();
            } else {
                dtermSetpointTransition = mspData.read8();
            }
            // First, one-byte copy of the weight. From API 1.39.0 it is overwritten further down
            // by the 16-bit copy.
            dtermSetpointWeight = mspData.read8();
            toleranceBand = mspData.read8();
            toleranceBandReduction = mspData.read8();
            itermThrottleGain = mspData.read8();
            // Two 16-bit values in the middle of the single-byte fields, so each of them consumes
            // two bytes.
            pidMaxVelocity = mspData.read16();
            pidMaxVelocityYaw = mspData.read16();
            if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.24.0"))) {
                levelAngleLimit = mspData.read8();
                levelSensitivity = mspData.read8();
                if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.36.0"))) {
                    // From API 1.36.0 these two values are 16-bit, not single bytes.
                    itermThrottleThreshold = mspData.read16();
                    itermAcceleratorGain = mspData.read16();
                    if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.39.0"))) {
                        // Replaces the byte read earlier, so from API 1.39.0 the field ends up
                        // holding the 16-bit value.
                        dtermSetpointWeight = mspData.read16();
                        if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.40.0"))) {
                            itermRotation = mspData.read8();
                            smartFeedForward = mspData.read8();
                            itermRelax = mspData.read8();
                            itermRelaxType = mspData.read8();
                            absoluteControlGain = mspData.read8();
                            throttleBoost = mspData.read8();
                            acroTrainerAngleLimit = mspData.read8();
                            feedForwardRoll = mspData.read16();
                            feedForwardPitch = mspData.read16();
                            feedForwardYaw = mspData.read16();
                            antiGravityMode = mspData.read8();
                            // Last block. At API 1.40.0 the payload ends after antiGravityMode,
                            // and the D-min and integrated yaw fields keep their previous values.
                            if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.41.0"))) {
                                dMinRoll = mspData.read8();
                                dMinPitch = mspData.read8();
                                dMinYaw = mspData.read8();
                                dMinGain = mspData.read8();
                                dMinAdvance = mspData.read8();
                                useIntegratedYaw = mspData.read8();
                                integratedYawRelax = mspData.read8();
                            }
                        }
                    }
                }
            }
        }
    }

    public MspSerialData getMspData() {
        // Builds a new outgoing message tagged with the set command. Fields are pushed in exactly
        // the order setMspData reads them, so the firmware finds each value at the offset it
        // expects.
        MspSerialData mspData = new MspSerialData(MspSerialProtocol.MSP_SET_PID_ADVANCED);
        // Below API 1.20.0 no field is pushed, and the message is returned carrying only its
        // command.
        if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.20.0"))) {

            mspData.push16(getRollPitchItermIgnoreRate());
            mspData.push16(getYawItermIgnoreRate());
            mspData.push16(getYawPLimit());
            mspData.push8(getDeltaMethod());
            mspData.push8(getVbatPidCompensation());

            // Chooses which field fills the shared transition byte, matching the choice made when
            // reading.
            if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.40.0"))) {
                mspData.push8(getFeedForwardTransition());
            } else {
                mspData.push8(getDtermSetpointTransition());
            }

            // The byte copy of the weight is capped at 254. Controllers at 1.39.0 and later also
            // receive the uncapped value in the 16-bit slot below, while older ones see only the
            // capped byte; a weight of 100 goes out unchanged in both slots.
            mspData.push8(Math.min(getDtermSetpointWeight(), 254));
            mspData.push8(getToleranceBand());
            mspData.push8(getToleranceBandReduction());
            mspData.push8(getItermThrottleGain());
            mspData.push16(getPidMaxVelocity());
            mspData.push16(getPidMaxVelocityYaw());

            if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.24.0"))) {

                mspData.push8(getLevelAngleLimit());
                mspData.push8(getLevelSensitivity());

                if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.36.0"))) {
                    mspData.push16(getItermThrottleThreshold());
                    mspData.push16(getItermAcceleratorGain());

                    if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.39.0"))) {
                        // Second, full-width copy of the weight, in the same position where
                        // setMspData reads it back.
                        mspData.push16(getDtermSetpointWeight());

                        if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.40.0"))) {
                            mspData.push8(getItermRotation());
                            mspData.push8(getSmartFeedForward());
                            mspData.push8(getItermRelax());
                            mspData.push8(getItermRelaxType());
                            mspData.push8(getAbsoluteControlGain());
                            mspData.push8(getThrottleBoost());
                            mspData.push8(getAcroTrainerAngleLimit());
                            mspData.push16(getFeedForwardRoll());
                            mspData.push16(getFeedForwardPitch());
                            mspData.push16(getFeedForwardYaw());
                            mspData.push8(getAntiGravityMode());
                            // Pushed only for 1.41.0 and later, mirroring the final read block, so
                            // the message length grows with the version.
                            if (fc.getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.41.0"))) {
                                mspData.push8(getDMinRoll());
                                mspData.push8(getDMinPitch());
                                mspData.push8(getDMinYaw());
                                mspData.push8(getDMinGain());
                                mspData.push8(getDMinAdvance());
                                mspData.push8(getUseIntegratedYaw());
                                mspData.push8(getIntegratedYawRelax());
                            }
                        }
                    }
                }
            }
        }

        return mspData;
    }

    @Override
    public JSONObject getAsJson() throws JSONException {
        // Exports only the three feedforward gains. All other fields are left out, so saving and
        // restoring through JSON does not carry them.
        final JSONObject jsonItems = new JSONObject();

        // The ints are boxed and so never null, which means putOpt always adds each key.
        jsonItems.putOpt("feedForwardPitch", feedForwardPitch);
        jsonItems.putOpt("feedForwardRoll", feedForwardRoll);
        jsonItems.putOpt("feedForwardYaw", feedForwardYaw);

        return jsonItems;
    }

    @Override
    public void setFromJson(JSONObject jsonData) {
        // optInt yields 0 for a missing key, or for a value it cannot read as a number. An
        // incomplete JSON object therefore sets that gain to 0 rather than keeping its current
        // value.
        feedForwardPitch = jsonData.optInt("feedForwardPitch");
        feedForwardRoll = jsonData.optInt("feedForwardRoll");
        feedForwardYaw = jsonData.optInt("feedForwardYaw");
    }

    @Override
    public String toString() {
        // Lists every field, including both transition fields, although only one of them reflects
        // the connected version.
        return "PidAdvanced{" +
                "rollPitchItermIgnoreRate=" + rollPitchItermIgnoreRate +
                ", yawItermIgnoreRate=" + yawItermIgnoreRate +
                ", yawPLimit=" + yawPLimit +
                ", deltaMethod=" + deltaMethod +
                ", vbatPidCompensation=" + vbatPidCompensation +
                ", feedForwardTransition=" + feedForwardTransition +
                ", dtermSetpointTransition=" + dtermSetpointTransition +
                ", dtermSetpointWeight=" + dtermSetpointWeight +
                ", toleranceBand=" + toleranceBand +
                ", toleranceBandReduction=" + toleranceBandReduction +
                ", itermThrottleGain=" + itermThrottleGain +
                ", pidMaxVelocity=" + pidMaxVelocity +
                ", pidMaxVelocityYaw=" + pidMaxVelocityYaw +
                ", levelAngleLimit=" + levelAngleLimit +
                ", levelSensitivity=" + levelSensitivity +
                ", itermThrottleThreshold=" + itermThrottleThreshold +
                ", itermAcceleratorGain=" + itermAcceleratorGain +
                ", itermRotation=" + itermRotation +
                ", smartFeedForward=" + smartFeedForward +
                ", itermRelax=" + itermRelax +
                ", itermRelaxType=" + itermRelaxType +
                ", absoluteControlGain=" + absoluteControlGain +
                ", throttleBoost=" + throttleBoost +
                ", acroTrainerAngleLimit=" + acroTrainerAngleLimit +
                ", feedForwardRoll=" + feedForwardRoll +
                ", feedForwardPitch=" + feedForwardPitch +
                ", feedForwardYaw=" + feedForwardYaw +
                ", antiGravityMode=" + antiGravityMode +
                ", dMinRoll=" + dMinRoll +
                ", dMinPitch=" + dMinPitch +
                ", dMinYaw=" + dMinYaw +
                ", dMinGain=" + dMinGain +
                ", dMinAdvance=" + dMinAdvance +
                ", useIntegratedYaw=" + useIntegratedYaw +
                ", integratedYawRelax=" + integratedYawRelax +
                '}';
    }
}
