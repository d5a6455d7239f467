package com.fennetec.pidflight.events;

/**
 * Event object for MSP messages
 */
public class MspEvent {
    /**
     * Holds whatever code the caller passes; nothing is validated here.
     */
    public int mspCode;

    public MspEvent(int mspCode) {
        this.mspCode = mspCode;
    }
}
