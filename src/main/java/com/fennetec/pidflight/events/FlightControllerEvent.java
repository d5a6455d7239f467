/*
 * Carries an int state code, meant to be READING, WRITING or READY, to event listeners.
 */
package com.fennetec.pidflight.events;

/**
 * Event object for Flight Controller events
 */
public class FlightControllerEvent {
    public int type;

    public FlightControllerEvent(int type) {
        this.type = type;
    }

    public static final int READING = 1;
    public static final int WRITING = 2;
    public static final int READY = 3;
}
