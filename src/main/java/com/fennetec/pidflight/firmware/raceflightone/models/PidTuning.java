/*
 * Holds one flight-controller profile's tuning: a PID triple per axis, plus rate, expo and acro
 * values per axis, along with the profile's name. Settings read from the board reach setParameter
 * one name/value pair at a time. The name picks the field, and the value is parsed into it.
 * getRaceFlightCommand turns the current values back into a list of "set" commands for that same
 * profile. Both directions build names by appending the profile id to a shared prefix, so a
 * PidTuning only accepts and sends settings for the id it was built with.
 */
package com.fennetec.pidflight.firmware.raceflightone.models;

import com.fennetec.pidflight.serial.RaceFlightCommand;

import java.util.ArrayList;
import java.util.List;

public class PidTuning {
    /**
     * Each constant is only a prefix, and the profile id is appended to it, so profile 1's roll P
     * is "roll_kp1". setParameter and getRaceFlightCommand use the same concatenation, so renaming
     * a prefix changes both the names accepted and the names sent.
     */
    public static final String PROFILE_NAME = "pname";
    public static final String ROLL_P_SETTING = "roll_kp";
    public static final String ROLL_I_SETTING = "roll_ki";
    public static final String ROLL_D_SETTING = "roll_kd";
    public static final String PITCH_P_SETTING = "pitch_kp";
    public static final String PITCH_I_SETTING = "pitch_ki";
    public static final String PITCH_D_SETTING = "pitch_kd";
    public static final String YAW_P_SETTING = "yaw_kp";
    public static final String YAW_I_SETTING = "yaw_ki";
    public static final String YAW_D_SETTING = "yaw_kd";
    public static final String ROLL_RATE_SETTING = "roll_rate";
    public static final String PITCH_RATE_SETTING = "pitch_rate";
    public static final String YAW_RATE_SETTING = "yaw_rate";
    public static final String ROLL_EXPO_SETTING = "roll_expo";
    public static final String PITCH_EXPO_SETTING = "pitch_expo";
    public static final String YAW_EXPO_SETTING = "yaw_expo";
    public static final String ROLL_ACRO_SETTING = "roll_acrop";
    public static final String PITCH_ACRO_SETTING = "pitch_acrop";
    public static final String YAW_ACRO_SETTING = "yaw_acrop";

    // Profil Nummer
    private int profileId;

    // Name of the current profile
    private String name;

    // PID values for the different axes
    private int rollP, rollI, rollD;
    private int pitchP, pitchI, pitchD;
    private int yawP, yawI, yawD;

    // Rates of the different axes
    private float rollRate, pitchRate, yawRate;

    // EXPO for the different axes
    private float rollExpo, pitchExpo, yawExpo;

    // Acro rate factor for the different axes
    private float rollAcro, pitchAcro, yawAcro;


    /**
     * The id cannot change after construction because there is no setter. Every numeric field
     * starts at 0 and name starts at null until setParameter fills them.
     */
    public PidTuning(int profileID) {
        this.profileId = profileID;
    }

    /**
     * Stays null until a "pname<id>" parameter has been applied. getRaceFlightCommand never writes
     * the name back.
     */
    public String getName() {
        return name;
    }

    public int getRollP() {
        return rollP;
    }

    public void setRollP(int rollP) {
        this.rollP = rollP;
    }

    public int getRollI() {
        return rollI;
    }

    public void setRollI(int rollI) {
        this.rollI = rollI;
    }

    public int getRollD() {
        return rollD;
    }

    public void setRollD(int rollD) {
        this.rollD = rollD;
    }

    public int getPitchP() {
        return pitchP;
    }

    public void setPitchP(int pitchP) {
        this.pitchP = pitchP;
    }

    public int getPitchI() {
        return pitchI;
    }

    public void setPitchI(int pitchI) {
        this.pitchI = pitchI;
    }

    public int getPitchD() {
        return pitchD;
    }

    public void setPitchD(int pitchD) {
        this.pitchD = pitchD;
    }

    public int getYawP() {
        return yawP;
    }

    public void setYawP(int yawP) {
        this.yawP = yawP;
    }

    public int getYawI() {
        return yawI;
    }

    public void setYawI(int yawI) {
        this.yawI = yawI;
    }

    public int getYawD() {
        return yawD;
    }

    public void setYawD(int yawD) {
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
     * Routes one setting by exact, case-sensitive name match against each prefix plus profileId.
     * It returns true when a field was updated. A value that is not a number throws
     * NumberFormatException from the float parse, leaving the field unchanged.
     */
    public boolean setParameter(String parameterName, String parameterValue) {
        // The profile name is stored as the raw string, with no parsing or trimming.
        if (parameterName.equals(PROFILE_NAME + profileId)) {
            name = parameterValue;
        } else if (parameterName.equals(ROLL_P_SETTING + profileId)) {
            // PID settings are parsed as float and then truncated toward zero, so "45.7" stores 45
            // and "-1.9" stores -1. Text such as "45" parses directly.
            setRollP(Float.valueOf(parameterValue).intValue());
        } else if (parameterName.equals(ROLL_I_SETTING + profileId)) {
            setRollI(Float.valueOf(parameterValue).intValue());
        } else if (parameterName.equals(ROLL_D_SETTING + profileId)) {
            setRollD(Float.valueOf(parameterValue).intValue());
        } else if (parameterName.equals(PITCH_P_SETTING + profileId)) {
            setPitchP(Float.valueOf(parameterValue).intValue());
        } else if (parameterName.equals(PITCH_I_SETTING + profileId)) {
            setPitchI(Float.valueOf(parameterValue).intValue());
        } else if (parameterName.equals(PITCH_D_SETTING + profileId)) {
            setPitchD(Float.valueOf(parameterValue).intValue());
        } else if (parameterName.equals(YAW_P_SETTING + profileId)) {
            setYawP(Float.valueOf(parameterValue).intValue());
        } else if (parameterName.equals(YAW_I_SETTING + profileId)) {
            setYawI(Float.valueOf(parameterValue).intValue());
        } else if (parameterName.equals(YAW_D_SETTING + profileId)) {
            setYawD(Float.valueOf(parameterValue).intValue());
        } else if (parameterName.equals(ROLL_RATE_SETTING + profileId)) {
            // Rates, expo and acro keep the full float, so "1.25" stays 1.25.
            setRollRate(Float.parseFloat(parameterValue));
        } else if (parameterName.equals(PITCH_RATE_SETTING + profileId)) {
            setPitchRate(Float.parseFloat(parameterValue));
        } else if (parameterName.equals(YAW_RATE_SETTING + profileId)) {
            setYawRate(Float.parseFloat(parameterValue));
        } else if (parameterName.equals(ROLL_EXPO_SETTING + profileId)) {
            setRollExpo(Float.parseFloat(parameterValue));
        } else if (parameterName.equals(PITCH_EXPO_SETTING + profileId)) {
            setPitchExpo(Float.parseFloat(parameterValue));
        } else if (parameterName.equals(YAW_EXPO_SETTING + profileId)) {
            setYawExpo(Float.parseFloat(parameterValue));
        } else if (parameterName.equals(ROLL_ACRO_SETTING + profileId)) {
            setRollAcro(Float.parseFloat(parameterValue));
        } else if (parameterName.equals(PITCH_ACRO_SETTING + profileId)) {
            setPitchAcro(Float.parseFloat(parameterValue));
        } else if (parameterName.equals(YAW_ACRO_SETTING + profileId)) {
            setYawAcro(Float.parseFloat(parameterValue));
        } else {
            // Unknown names leave every field untouched. So does a known setting for a different
            // profile: on profile 0, "roll_kp1" lands here and returns false.
            return false;
        }
        return true;
    }

    /**
     * Builds a new list on each call with 18 commands. Roll, pitch and yaw PID come first, then
     * rates, expo and acro in the same axis order. The profile name is not included.
     */
    public List<RaceFlightCommand> getRaceFlightCommand() {
        List<RaceFlightCommand> raceFlightCommands = new ArrayList<>();

        // With profileId 0 and rollP 45, this yields "set roll_kp0=45".
        raceFlightCommands.add(new RaceFlightCommand("set " + ROLL_P_SETTING + profileId + "=" + getRollP()));
        raceFlightCommands.add(new RaceFlightCommand("set " + ROLL_I_SETTING + profileId + "=" + getRollI()));
        raceFlightCommands.add(new RaceFlightCommand("set " + ROLL_D_SETTING + profileId + "=" + getRollD()));
        raceFlightCommands.add(new RaceFlightCommand("set " + PITCH_P_SETTING + profileId + "=" + getPitchP()));
        raceFlightCommands.add(new RaceFlightCommand("set " + PITCH_I_SETTING + profileId + "=" + getPitchI()));
        raceFlightCommands.add(new RaceFlightCommand("set " + PITCH_D_SETTING + profileId + "=" + getPitchD()));
        raceFlightCommands.add(new RaceFlightCommand("set " + YAW_P_SETTING + profileId + "=" + getYawP()));
        raceFlightCommands.add(new RaceFlightCommand("set " + YAW_I_SETTING + profileId + "=" + getYawI()));
        raceFlightCommands.add(new RaceFlightCommand("set " + YAW_D_SETTING + profileId + "=" + getYawD()));
        // Float fields are formatted by string concatenation, so a rate of 1 is sent as "1.0" and
        // 0.75 as "0.75".
        raceFlightCommands.add(new RaceFlightCommand("set " + ROLL_RATE_SETTING + profileId + "=" + getRollRate()));
        raceFlightCommands.add(new RaceFlightCommand("set " + PITCH_RATE_SETTING + profileId + "=" + getPitchRate()));
        raceFlightCommands.add(new RaceFlightCommand("set " + YAW_RATE_SETTING + profileId + "=" + getYawRate()));
        raceFlightCommands.add(new RaceFlightCommand("set " + ROLL_EXPO_SETTING + profileId + "=" + getRollExpo()));
        raceFlightCommands.add(new RaceFlightCommand("set " + PITCH_EXPO_SETTING + profileId + "=" + getPitchExpo()));
        raceFlightCommands.add(new RaceFlightCommand("set " + YAW_EXPO_SETTING + profileId + "=" + getYawExpo()));
        raceFlightCommands.add(new RaceFlightCommand("set " + ROLL_ACRO_SETTING + profileId + "=" + getRollAcro()));
        raceFlightCommands.add(new RaceFlightCommand("set " + PITCH_ACRO_SETTING + profileId + "=" + getPitchAcro()));
        raceFlightCommands.add(new RaceFlightCommand("set " + YAW_ACRO_SETTING + profileId + "=" + getYawAcro()));

        return raceFlightCommands;
    }

    /**
     * profileId is left out, so two profiles holding equal values print the same text.
     */
    @Override
    public String toString() {
        return "PidTuning{" +
                "name='" + name + '\'' +
                ", rollP=" + rollP +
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
