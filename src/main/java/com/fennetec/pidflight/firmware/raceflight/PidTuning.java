package com.fennetec.pidflight.firmware.raceflight;

import com.fennetec.pidflight.firmware.betaflight.models.MspModel;
import com.fennetec.pidflight.serial.MspSerialData;
import com.fennetec.pidflight.serial.MspSerialProtocol;

import java.util.ArrayList;
import java.util.List;

public class PidTuning extends MspModel {
    /**
     * Tuning values stay 0 until a response or a setter fills them, and getMspData sends whatever
     * is held, zeros included.
     */
    private float rollP;
    private float rollI;
    private float rollD;
    private float pitchP;
    private float pitchI;
    private float pitchD;
    private float yawP;
    private float yawI;
    private float yawD;
    /**
     * Rate, expo and acro are kept per axis and, like the PID terms, stored as float with no range
     * check in any setter.
     */
    private float rollRate;
    private float pitchRate;
    private float yawRate;
    private float rollExpo;
    private float pitchExpo;
    private float yawExpo;
    private float rollAcro;
    private float pitchAcro;
    private float yawAcro;

    /**
     * Short setting keys used both to match incoming key=value responses in setParameter and to
     * build outgoing set commands in getMspData; each must be unique, since a string switch cannot
     * repeat a case label.
     */
    public static final String ROLL_P_SETTING = "frkp";
    public static final String ROLL_D_SETTING = "frkd";
    public static final String ROLL_I_SETTING = "frki";
    public static final String PITCH_P_SETTING = "fpkp";
    public static final String PITCH_D_SETTING = "fpkd";
    public static final String PITCH_I_SETTING = "fpki";
    public static final String YAW_P_SETTING = "fykp";
    public static final String YAW_D_SETTING = "fykd";
    public static final String YAW_I_SETTING = "fyki";
    public static final String ROLL_RATE_SETTING = "frrate";
    public static final String PITCH_RATE_SETTING = "fprate";
    public static final String YAW_RATE_SETTING = "fyrate";
    public static final String ROLL_EXPO_SETTING = "frexpo";
    public static final String PITCH_EXPO_SETTING = "fpexpo";
    public static final String YAW_EXPO_SETTING = "fyexpo";
    public static final String ROLL_ACRO_SETTING = "fracrop";
    public static final String PITCH_ACRO_SETTING = "fpacrop";
    public static final String YAW_ACRO_SETTING = "fyacrop";


    public float getRollP() {
        return rollP;
    }

    public void setRollP(float rollP) {
        this.rollP = rollP;
    }

    public float getRollI() {
        return rollI;
    }

    public void setRollI(float rollI) {
        this.rollI = rollI;
    }

    public float getRollD() {
        return rollD;
    }

    public void setRollD(float rollD) {
        this.rollD = rollD;
    }

    public float getPitchP() {
        return pitchP;
    }

    public void setPitchP(float pitchP) {
        this.pitchP = pitchP;
    }

    public float getPitchI() {
        return pitchI;
    }

    public void setPitchI(float pitchI) {
        this.pitchI = pitchI;
    }

    public float getPitchD() {
        return pitchD;
    }

    public void setPitchD(float pitchD) {
        this.pitchD = pitchD;
    }

    public float getYawP() {
        return yawP;
    }

    public void setYawP(float yawP) {
        this.yawP = yawP;
    }

    public float getYawI() {
        return yawI;
    }

    public void setYawI(float yawI) {
        this.yawI = yawI;
    }

    public float getYawD() {
        return yawD;
    }

    public void setYawD(float yawD) {
        this.yawD = yawD;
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

    public float getYawRate() {
        return yawRate;
    }

    public void setYawRate(float yawRate) {
        this.yawRate = yawRate;
    }

    public float getRollExpo() {
        return rollExpo;
    }

    public void setRollExpo(float rollExpo) {
        this.rollExpo = rollExpo;
    }

    public float getPitchExpo() {
        return pitchExpo;
    }

    public void setPitchExpo(float pitchExpo) {
        this.pitchExpo = pitchExpo;
    }

    public float getYawExpo() {
        return yawExpo;
    }

    public void setYawExpo(float yawExpo) {
        this.yawExpo = yawExpo;
    }

    public float getRollAcro() {
        return rollAcro;
    }

    public void setRollAcro(float rollAcro) {
        this.rollAcro = rollAcro;
    }

    public float getPitchAcro() {
        return pitchAcro;
    }

    public void setPitchAcro(float pitchAcro) {
        this.pitchAcro = pitchAcro;
    }

    public float getYawAcro() {
        return yawAcro;
    }

    public void setYawAcro(float yawAcro) {
        this.yawAcro = yawAcro;
    }

    /**
     * Reads at most as many bytes as the payload holds and casts each value straight to a char,
     * with no charset decoding, so only single-byte characters come through unchanged.
     */
    @Override
    public void setMspData(MspSerialData mspData) {
        // payload is a null-terminated "key=value" string
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mspData.getPayload().size(); i++) {
            int d = mspData.read8();
            // The zero terminator ends the text, and any bytes after it in the payload are left
            // unread.
            if (d == 0) {
                break;
            }
            builder.append((char) d);
        }
        // Example: the bytes of frkp=4.5 followed by 0 split into frkp and 4.5, which sets rollP
        // to 4.5. Text without '=', with more than one '=', or with nothing after '=' (split drops
        // the trailing empty part) does not give two parts and is ignored.
        String[] response = builder.toString().split("=");
        if (response.length == 2) {
            setParameter(response[0], response[1]);
        }
    }

    /**
     * Chooses the field by exact, case-sensitive key, and unknown keys fall through the switch and
     * change nothing. Float.parseFloat throws NumberFormatException for a value that is not a
     * number, so a bad value for a known key reaches the caller and leaves that field unchanged.
     */
    public void setParameter(String key, String value) {
        switch(key) {
            case ROLL_P_SETTING:
                setRollP(Float.parseFloat(value));
                break;
            case ROLL_I_SETTING:
                setRollI(Float.parseFloat(value));
                break;
            case ROLL_D_SETTING:
                setRollD(Float.parseFloat(value));
                break;
            case PITCH_P_SETTING:
                setPitchP(Float.parseFloat(value));
                break;
            case PITCH_I_SETTING:
                setPitchI(Float.parseFloat(value));
                break;
            case PITCH_D_SETTING:
                setPitchD(Float.parseFloat(value));
                break;
            case YAW_P_SETTING:
                setYawP(Float.parseFloat(value));
                break;
            case YAW_I_SETTING:
                setYawI(Float.parseFloat(value));
                break;
            case YAW_D_SETTING:
                setYawD(Float.parseFloat(value));
                break;
            case ROLL_RATE_SETTING:
                setRollRate(Float.parseFloat(value));
                break;
            case PITCH_RATE_SETTING:
                setPitchRate(Float.parseFloat(value));
                break;
            case YAW_RATE_SETTING:
                setYawRate(Float.parseFloat(value));
                break;
            case ROLL_EXPO_SETTING:
                setRollExpo(Float.parseFloat(value));
                break;
            case PITCH_EXPO_SETTING:
                setPitchExpo(Float.parseFloat(value));
                break;
            case YAW_EXPO_SETTING:
                setYawExpo(Float.parseFloat(value));
                break;
            case ROLL_ACRO_SETTING:
                setRollAcro(Float.parseFloat(value));
                break;
            case PITCH_ACRO_SETTING:
                setPitchAcro(Float.parseFloat(value));
                break;
            case YAW_ACRO_SETTING:
                setYawAcro(Float.parseFloat(value));
                break;
        }
    }
    
    /**
     * Returns a new list of eighteen messages, one per field, in the fixed order P, I, D for roll,
     * pitch and yaw, then rate, expo and acro per axis. Floats print by Java's default conversion,
     * so a rollP of 4.5 gives "set frkp=4.5" and 0 gives "set frkp=0.0". getBytes uses the
     * platform default charset, and the keys and number text are plain ASCII.
     */
    public List<MspSerialData> getMspData() {
        List<MspSerialData> mspSerialDatas = new ArrayList<>();
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + ROLL_P_SETTING + "=" + this.getRollP()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + ROLL_I_SETTING + "=" + this.getRollI()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + ROLL_D_SETTING + "=" + this.getRollD()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + PITCH_P_SETTING + "=" + this.getPitchP()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + PITCH_I_SETTING + "=" + this.getPitchI()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + PITCH_D_SETTING + "=" + this.getPitchD()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + YAW_P_SETTING + "=" + this.getYawP()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + YAW_I_SETTING + "=" + this.getYawI()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + YAW_D_SETTING + "=" + this.getYawD()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + ROLL_RATE_SETTING + "=" + this.getRollRate()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + PITCH_RATE_SETTING + "=" + this.getPitchRate()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + YAW_RATE_SETTING + "=" + this.getYawRate()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + ROLL_EXPO_SETTING + "=" + this.getRollExpo()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + PITCH_EXPO_SETTING + "=" + this.getPitchExpo()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + YAW_EXPO_SETTING + "=" + this.getYawExpo()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + ROLL_ACRO_SETTING + "=" + this.getRollAcro()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + PITCH_ACRO_SETTING + "=" + this.getPitchAcro()).getBytes()));
        mspSerialDatas.add(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, ("set " + YAW_ACRO_SETTING + "=" + this.getYawAcro()).getBytes()));
        return mspSerialDatas;
    }

    /**
     * Lists all eighteen values in field order, for logging.
     */
    @Override
    public String toString() {
        return "PidTuning{" +
                "rollP=" + rollP +
                ", rollI=" + rollI +
                ", rollD=" + rollD +
                ", pitchP=" + pitchP +
                ", pitchI=" + pitchI +
                ", pitchD=" + pitchD +
                ", yawP=" + yawP +
                ", yawI=" + yawI +
                ", yawD=" + yawD +
                ", rollRate=" + rollRate +
                ", pitchRate=" + pitchRate +
                ", yawRate=" + yawRate +
                ", rollExpo=" + rollExpo +
                ", pitchExpo=" + pitchExpo +
                ", yawExpo=" + yawExpo +
                ", rollAcro=" + rollAcro +
                ", pitchAcro=" + pitchAcro +
                ", yawAcro=" + yawAcro +
                '}';
    }
}
