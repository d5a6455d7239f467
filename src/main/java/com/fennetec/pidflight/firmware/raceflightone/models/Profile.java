/*
 * Pairs a profile id with a PidTuning built for the same id, so its setting names carry that id.
 */
package com.fennetec.pidflight.firmware.raceflightone.models;

public class Profile {
    private int id;
    private PidTuning pidTuning;

    public Profile(int id) {
        this.id = id;
        pidTuning = new PidTuning(id);
    }

    public int getId() {
        return id;
    }

    public PidTuning getPidTuning() {
        return pidTuning;
    }
}
