/*
 * Holds identity data for a RaceFlight flight controller: the MSP protocol, firmware and API
 * versions, plus board, variant and PID tuning models. Version strings are parsed into semantic
 * versions when they are set. The three model objects are created once with the holder and handed
 * out by reference, so callers fill them in place.
 */
package com.fennetec.pidflight.firmware.raceflight;

import com.fennetec.pidflight.firmware.betaflight.models.BoardInfo;
import com.fennetec.pidflight.firmware.betaflight.models.FcVariant;
import com.fennetec.pidflight.firmware.common.AbstractFlightController;
import com.github.zafarkhaja.semver.Version;

import org.json.JSONObject;

/**
 * Information about the device's FlightController.
 */
public class FC extends AbstractFlightController {
    /**
     * Minimum and maximum are both 1.9.9, so the declared supported range covers that single
     * version.
     */
    public static final Version RACEFLIGHT_SUPPORTED_VERSION_MINIMUM = Version.valueOf("1.9.9");
    public static final Version RACEFLIGHT_SUPPORTED_VERSION_MAXIMUM = Version.valueOf("1.9.9");

    private String mspProtocolVersion;
    private Version flightControllerVersion;
    private Version apiVersion;
    /**
     * Created with the holder and never replaced, so getFcVariant, getBoardInfo and getPidTuning
     * always return these same instances.
     */
    private FcVariant fcVariant = new FcVariant();
    private BoardInfo boardInfo = new BoardInfo();
    private PidTuning pidTuning = new PidTuning();

    public String getMspProtocolVersion() {
        return mspProtocolVersion;
    }

    public void setMspProtocolVersion(String mspProtocolVersion) {
        this.mspProtocolVersion = mspProtocolVersion;
    }

    public Version getFlightControllerVersion() {
        return flightControllerVersion;
    }

    /**
     * Version.valueOf parses the text as a semantic version, so text not in major.minor.patch form
     * makes this setter throw instead of storing anything.
     */
    public void setFlightControllerVersion(String flightControllerVersion) {
        this.flightControllerVersion = Version.valueOf(flightControllerVersion);
    }

    public Version getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = Version.valueOf(apiVersion);
    }

    public BoardInfo getBoardInfo() {
        return boardInfo;
    }

    public FcVariant getFcVariant() {
        return fcVariant;
    }

    public PidTuning getPidTuning() {
        return pidTuning;
    }

    @Override
    public String toString() {
        // Prints only the three version fields; board, variant and tuning are left out.
        return "FC{" +
                "apiVersion=" + apiVersion +
                ", flightControllerVersion=" + flightControllerVersion +
                ", mspProtocolVersion='" + mspProtocolVersion + '\'' +
                '}';
    }

    @Override
    public String getChipIdentifier() {
        return null;
    }

    @Override
    public String getBoardName() {
        return null;
    }

    @Override
    public String getFirmwareType() {
        return null;
    }

    @Override
    public String getFirmwareVersion() {
        return null;
    }

    @Override
    public JSONObject getTuneData() {
        return null;
    }

    @Override
    public void setTuneData(JSONObject config) {

    }

    @Override
    public boolean isInitialised() {
        return false;
    }

}
