/*
 * Holds an MSP command code with an optional payload kept by SerialData; the payload-only
 * constructor leaves the code at 0.
 */
package com.fennetec.pidflight.serial;

public class MspSerialData extends SerialData {
    private int code;

    public MspSerialData(int code) {
        this.code = code;
    }

    public MspSerialData(byte[] payload) {
        super(payload);
    }

    public MspSerialData(int code, byte[] payload) {
        super(payload);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
