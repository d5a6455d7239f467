/*
 * Carries one KISS message: a command code, the payload held by SerialData and, when sending, the
 * declared payload size and whether the crc2 shift-and-XOR checksum or the averaged-sum checksum
 * is written.
 */
package com.fennetec.pidflight.serial;

public class KissSerialData extends SerialData {
    private boolean crc2 = false;
    private int code;
    private int payloadSize;

    public KissSerialData(int code, byte[] payload) {
        super(payload);
        this.code = code;
    }

    public KissSerialData(byte[] payload) {
        super(payload);
    }

    public KissSerialData(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getPayloadSize() {
        return payloadSize;
    }

    public void setPayloadSize(int payloadSize) {
        this.payloadSize = payloadSize;
    }

    public boolean isCrc2() {
        return crc2;
    }

    public void setCrc2(boolean crc2) {
        this.crc2 = crc2;
    }
}
