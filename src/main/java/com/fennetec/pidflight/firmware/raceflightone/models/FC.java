/*
 * Describes a RaceFlight One flight controller built from the text of a dump. setFromDump fills
 * the name, the firmware, API and config versions, the board name and the tuning values of three
 * profiles, then marks the object initialised. Profiles with ids 1 to 3 are created in the
 * constructor, and getActiveProfile picks one by the id last set, which starts at 1.
 */
package com.fennetec.pidflight.firmware.raceflightone.models;

import com.fennetec.pidflight.firmware.common.AbstractFlightController;
import com.github.zafarkhaja.semver.Version;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Information about the device's FlightController
 */
public class FC extends AbstractFlightController {
    /**
     * Declared bounds of the supported API version range, from 0.419.142 to 1.2.90.
     */
    public static final Version RACEFLIGHTONE_SUPPORTED_API_VERSION_MINIMUM = Version.valueOf("0.419.142");
    public static final Version RACEFLIGHTONE_SUPPORTED_API_VERSION_MAXIMUM = Version.valueOf("1.2.90");

    private boolean initialised;
    private String name;
    private String firmwareVersion;
    private String boardName;
    private String configVersion;
    private Version apiVersion;

    private List<Profile> profiles = new ArrayList<>(3);
    private int activeProfileId = 1;

    /**
     * Reused by every setFromDump call and overwritten on each line, so after a parse they hold
     * the last line's pattern and matcher.
     */
    Pattern pattern;
    Matcher matcher;

    public FC() {
        profiles.add(new Profile(1));
        profiles.add(new Profile(2));
        profiles.add(new Profile(3));
    }

    /**
     * Relies on line order: the first line must be the version line and the second the hardware
     * line, and every later line is tried as a set command. A line that fails its pattern is
     * skipped without error.
     */
    public void setFromDump(String dumpResponse) {
        // split into lines
        String[] lines = dumpResponse.split("\\n");

        // loop thru lines
        for (int i = 0; i < lines.length; i++) {

            switch (i) {
                case 0: // handle the RFO VERSION line
                    // Group 2 is the full version text and group 3 its leading numeric part. For
                    // example, VERSION:1.2.90-rc;CONFIG:7 gives firmwareVersion 1.2.90-rc,
                    // apiVersion 1.2.90 and configVersion 7.
                    pattern = Pattern.compile("#vr NAME:(.*);VERSION:(((\\d+\\.)?(\\d+\\.)?(\\*|\\d+))(.*));CONFIG:(.*)");
                    matcher = pattern.matcher(lines[i]);
                    if (matcher.find()) {
                        this.name = matcher.group(1);
                        this.firmwareVersion = matcher.group(2);
                        this.apiVersion = Version.valueOf(matcher.group(3));
                        this.configVersion = matcher.group(8);
                    }
                    break;
                case 1: // handle the FC HARDWARE line
                    pattern = Pattern.compile("#fc HARDWARE:(.*)");
                    matcher = pattern.matcher(lines[i]);
                    if (matcher.find()) {
                        this.boardName = matcher.group(1);
                    }
                    break;
                default:// handle the lines of the form "set xyz=123"
                    // The first (.*) is greedy, so with several '=' signs the split falls at the
                    // last one: "set a=b=1" gives param a=b and value 1.
                    pattern = Pattern.compile("set (.*)=(.*)");
                    matcher = pattern.matcher(lines[i]);
                    if (matcher.find()) {
                        String param = matcher.group(1);
                        String value = matcher.group(2);

                        // write the value into the first profile whose
                        // PID tuning accepts (param)
                        for (Profile profile : profiles) {
                            if (profile.getPidTuning().setParameter(param, value))
                                break;
                        }
                    }
                    break;
            }
        }

        // Set even when no line matched, so isInitialised reports that a dump was processed, not
        // that its fields were found.
        this.initialised = true;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public Version getApiVersion() {
        return apiVersion;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    /**
     * Returns null when the active id matches none of the three profiles, since setActiveProfileId
     * accepts any int.
     */
    public Profile getActiveProfile() {
        for (Profile profile : profiles) {
            if (profile.getId() == activeProfileId)
                return profile;
        }
        return null;
    }

    public void setActiveProfileId(int id) {
        activeProfileId = id;
    }

    @Override
    public String getChipIdentifier() {
        return null;
    }

    @Override
    public String getBoardName() {
        return boardName;
    }

    @Override
    public String getFirmwareType() {
        return "raceflightone";
    }

    @Override
    public JSONObject getTuneData() {
        return null;
    }

    @Override
    public void setTuneData(JSONObject tuneData) {

    }

    @Override
    public boolean isInitialised() {
        return initialised;
    }

    @Override
    public String toString() {
        return "FC{" +
                "name='" + name + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", configVersion='" + configVersion + '\'' +
                ", boardName='" + boardName + '\'' +
                '}';
    }
}
