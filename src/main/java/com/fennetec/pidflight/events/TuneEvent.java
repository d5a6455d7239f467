/*
 * Pairs a tune action code (add, edit, delete or apply) with the id of the tune it concerns.
 */
package com.fennetec.pidflight.events;

/**
 * Event object for Tuning actions
 */

public class TuneEvent {
    public static final int TUNE_ADD = 1;
    public static final int TUNE_EDIT = 2;
    public static final int TUNE_DELETE = 3;
    public static final int TUNE_APPLY = 4;
    public int type;
    public long tuneId;

    public TuneEvent(int type, long tuneId) {
        this.type = type;
        this.tuneId = tuneId;
    }
}
