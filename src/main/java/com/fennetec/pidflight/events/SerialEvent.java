/*
 * The no-argument form marks SERIAL_DATA with no payload, while the byte-array form marks
 * SERIAL_RAW_DATA and keeps the given bytes.
 */
package com.fennetec.pidflight.events;

/**
 * Event object for Serial data
 */
public class SerialEvent {
    public static final int SERIAL_DATA  = 1;
    public static final int SERIAL_RAW_DATA = 2;
    public int type;
    public byte[] serialRawData;

    public SerialEvent() {
        type = SERIAL_DATA;
    }

    public SerialEvent(byte[] data) {
        type = SERIAL_RAW_DATA;
        serialRawData = data;
    }
}
