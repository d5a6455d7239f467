/*
 * Aggregates the state read from a flight controller: two version values, a protocol string, and
 * one MspModel per reply type, each filled independently through its own setMspData. isInitialised
 * turns true only once both versions have been set and all eleven models report a received reply.
 * Several models are constructed with this object, and Feature uses it to read the API version.
 * Tune data moves in and out as a JSON object with PID, rate and feedforward sections, each
 * delegated to the matching model.
 */
package com.fennetec.pidflight.firmware.betaflight.models;

import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.firmware.common.AbstractFlightController;
import com.github.zafarkhaja.semver.Version;

import org.json.JSONException;
import org.json.JSONObject;

public class FC extends AbstractFlightController
{
    /**
     * Pairs of API version bounds, one pair per firmware variant. Version.valueOf parses each
     * literal when the class loads, so a malformed literal would fail class initialisation.
     */
    public final static Version CLEANFLIGHT_SUPPORTED_API_VERSION_MINIMUM = Version.valueOf("1.2.1");
    public final static Version CLEANFLIGHT_SUPPORTED_API_VERSION_MAXIMUM = Version.valueOf("1.40.0");
    public final static Version BETAFLIGHT_SUPPORTED_API_VERSION_MINIMUM = Version.valueOf("1.2.1");
    public final static Version BETAFLIGHT_SUPPORTED_API_VERSION_MAXIMUM = Version.valueOf("1.41.0");
    public final static Version BUTTERFLIGHT_SUPPORTED_API_VERSION_MINIMUM = Version.valueOf("1.37.0");
    public final static Version BUTTERFLIGHT_SUPPORTED_API_VERSION_MAXIMUM = Version.valueOf("1.40.0");

    /**
     * Both versions stay null until their setters run, and isInitialised checks both.
     */
    private Version apiVersion;
    private Version flightControllerVersion;
    private String mspProtocolVersion;

    private FcVariant fcVariant = new FcVariant();
    private BuildInfo buildInfo = new BuildInfo();
    private BoardInfo boardInfo = new BoardInfo();
    /**
     * These models receive this during field initialisation, while apiVersion is still null;
     * Feature's constructor only stores the reference.
     */
    private PidController pidController = new PidController(this);
    private Pid pid = new Pid();
    private PidAdvanced pidAdvanced = new PidAdvanced(this);
    private RcTuning rcTuning = new RcTuning(this);
    private RcDeadband rcDeadband = new RcDeadband(this);
    private SpecialParameters specialParameters = new SpecialParameters(this);
    private Feature feature = new Feature(this);
    private Uid uid = new Uid();

    @Override
    public boolean isInitialised()
    {
        return (
            flightControllerVersion != null
                && apiVersion != null
                && fcVariant.isMspInitialised()
                && buildInfo.isMspInitialised()
                && boardInfo.isMspInitialised()
                && pid.isMspInitialised()
                && pidAdvanced.isMspInitialised()
                && pidController.isMspInitialised()
                && rcTuning.isMspInitialised()
                && rcDeadband.isMspInitialised()
                && specialParameters.isMspInitialised()
                && feature.isMspInitialised()
                && uid.isMspInitialised()
        );
    }

    public String getMspProtocolVersion()
    {
        return mspProtocolVersion;
    }

    public void setMspProtocolVersion(String mspProtocolVersion)
    {
        this.mspProtocolVersion = mspProtocolVersion;
    }

    public Version getFlightControllerVersion()
    {
        return flightControllerVersion;
    }

    public void setFlightControllerVersion(String flightControllerVersion)
    {
        // Version.valueOf parses semantic version text such as "3.2.0". Text that is not a full
        // major.minor.patch version throws instead of being stored, which leaves the previous
        // value in place.
        this.flightControllerVersion = Version.valueOf(flightControllerVersion);
    }

    public Version getApiVersion()
    {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion)
    {
        this.apiVersion = Version.valueOf(apiVersion);
    }

    public BuildInfo getBuildInfo()
    {
        return buildInfo;
    }

    public BoardInfo getBoardInfo()
    {
        return boardInfo;
    }

    public FcVariant getFcVariant()
    {
        return fcVariant;
    }

    public PidController getPidController()
    {
        return pidController;
    }

    public Pid getPid()
    {
        return pid;
    }

    public PidAdvanced getPidAdvanced()
    {
        return pidAdvanced;
    }

    public RcTuning getRcTuning()
    {
        return rcTuning;
    }

    public RcDeadband getRcDeadband()
    {
        return rcDeadband;
    }

    public SpecialParameters getSpecialParameters()
    {
        return specialParameters;
    }

    public Feature getFeature()
    {
        return feature;
    }

    public Uid getUid()
    {
        return uid;
    }

    @Override
    public String getChipIdentifier()
    {
        // The chip identifier comes from the Uid reply.
        return getUid().getUid();
    }

    @Override
    public String getBoardName()
    {
        return getBoardInfo().getBoardName();
    }

    @Override
    public String getFirmwareType()
    {
        return getFcVariant().getFirmwareType();
    }

    @Override
    public String getFirmwareVersion()
    {
        // Throws NullPointerException if called before setFlightControllerVersion, because the
        // field is still null.
        return getFlightControllerVersion().toString();
    }

    @Override
    public JSONObject getTuneData()
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            // Sections are put one after another. If a JSONException occurs it is swallowed, so
            // callers can receive an object holding only the sections put before the failure.
            jsonObject.put(PidFlightApplication.TUNE_DATA_PID, getPid().getAsJson());
            jsonObject.put(PidFlightApplication.TUNE_DATA_RATE, getRcTuning().getAsJson());
            jsonObject.put(PidFlightApplication.TUNE_DATA_PID_FEEDFORWARD, getPidAdvanced().getAsJson());
        }
        catch (JSONException e)
        {
            // do nothing
        }

        return jsonObject;
    }

    @Override
    public void setTuneData(JSONObject jsonObject) throws JSONException
    {
        // Snapshot taken before any change so that the catch block can restore it. If the snapshot
        // itself lacks a section, the restore throws that JSONException instead of the wrapped
        // one.
        JSONObject previous = getTuneData();
        try
        {
            // Sections are applied in the order PID, rates, feedforward. A missing section makes
            // getJSONObject throw, which skips the later sections.
            getPid().setFromJson(jsonObject.getJSONObject(PidFlightApplication.TUNE_DATA_PID));
            getRcTuning().setFromJson(jsonObject.getJSONObject(PidFlightApplication.TUNE_DATA_RATE));
            getPidAdvanced().setFromJson(jsonObject.getJSONObject(PidFlightApplication.TUNE_DATA_PID_FEEDFORWARD));
        }
        catch (JSONException | NumberFormatException e)
        {
            // A missing section or a malformed value puts back the sections already applied and
            // is passed on, so the caller does not report the tune as applied.
            getPid().setFromJson(previous.getJSONObject(PidFlightApplication.TUNE_DATA_PID));
            getRcTuning().setFromJson(previous.getJSONObject(PidFlightApplication.TUNE_DATA_RATE));
            getPidAdvanced().setFromJson(previous.getJSONObject(PidFlightApplication.TUNE_DATA_PID_FEEDFORWARD));
            // Rethrows with the original exception's text, so a NumberFormatException also reaches
            // callers as a JSONException.
            throw new JSONException(e.toString());
        }
    }

    @Override
    public String toString()
    {
        return "FC{" +
            "apiVersion=" + apiVersion +
            ", flightControllerVersion=" + flightControllerVersion +
            ", mspProtocolVersion='" + mspProtocolVersion + '\'' +
            '}';
    }
}
