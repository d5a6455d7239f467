/*
 * Turns outgoing KISS commands into bytes and parses incoming bytes into KissSerialData with a
 * byte-at-a-time state machine. Its state lives in fields, so a frame can span several read calls.
 * A frame is a marker byte 5, a length byte, that many payload bytes and one checksum byte. write
 * records the code it sends, and read tags every received frame with that code.
 */
package com.fennetec.pidflight.serial;

import java.util.LinkedList;
import java.util.List;

public class KissSerialProtocol extends SerialProtocol {

    public static final int GET_TELEMETRY = 32;
    public static final int GET_INFO = 33;
    public static final int GET_SETTINGS = 48;
    public static final int SET_SETTINGS = 16;
    public static final int MOTOR_TEST = 17;

    /**
     * States are 0 for waiting on the marker, 1 for the length, 2 for collecting payload bytes and
     * 3 for checking the checksum.
     */
    private int state = 0;
    private int errCase = 0;
    private int packetLength;
    private int code = 0;
    private byte[] packetBuffer = null;
    private int packetBytesReceived = 0;
    private int packetCrc = 0;
    private int packetCrcCounter = 0;
    private int packetCrc2 = 0;

    @Override
    public void read(byte[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            switch (state) {
                case 0:
                    if ((buffer[i] & 0xFF) == 5) {
                        state++;
                    } else {
                        state = 0;
                    }
                    // Counts bytes seen in state 0 since the last complete frame. The fourth such
                    // byte resets both the count and the state, so that byte cannot start a frame.
                    errCase++;
                    if (errCase > 3) {
                        errCase = 0;
                        state = 0;
                    }
                    break;
                case 1:
                    packetLength = buffer[i] & 0xFF;
                    // A zero length is dropped and the search for a marker starts again.
                    if (packetLength == 0) {
                        state = 0;
                        break;
                    }
                    packetBuffer = new byte[packetLength];
                    packetBytesReceived = 0;
                    packetCrc = 0;
                    packetCrc2 = 0;
                    packetCrcCounter = 0;
                    state++;
                    break;
                case 2:
                    packetBuffer[packetBytesReceived] = buffer[i];
                    packetBytesReceived++;
                    // Two checksums are kept at once: the plain byte sum, and crc2, which XORs in
                    // the byte and then takes eight shift steps, XORing 0xD5 whenever the top bit
                    // was set.
                    packetCrc += buffer[i] & 0xFF;
                    packetCrc2 ^= buffer[i] & 0xFF;
                    // crc2 computation
                    for (int a = 0; a < 8; a++) {
                        if ((packetCrc2 & 0x80) != 0) {
                            packetCrc2 = (((packetCrc2 << 1) ^ 0xD5) & 0xFF);
                        } else {
                            packetCrc2 = packetCrc2 << 1;
                        }
                    }
                    packetCrcCounter++;
                    if (packetBytesReceived >= packetLength) {
                        state++;
                    }
                    break;
                case 3:
                    // Integer division gives the average byte, so payload 10, 20, 30 gives 60 / 3
                    // = 20. The frame is accepted if either checksum matches; on a mismatch the
                    // rest of this buffer is dropped.
                    if (Math.floor(packetCrc / packetCrcCounter) != (buffer[i] & 0xFF) &&
                        packetCrc2 != (buffer[i] & 0xFF)) {
                        state = 0;
                        return;
                    }

                    if (serialProtocolDataListener != null) {
                        serialProtocolDataListener.onReceivedData(new KissSerialData(code, packetBuffer));
                    }

                    packetLength = 0;
                    state = 0;
                    errCase = 0;
                    break;
            }
        }
    }

    @Override public byte[] write(SerialData outputData) {

        // Stored in the field, so frames later parsed by read carry this code.
        code = ((KissSerialData) outputData).getCode();
        int payloadSize = ((KissSerialData) outputData).getPayloadSize();
        boolean crc2 = ((KissSerialData) outputData).isCrc2();

        // A negative code produces no bytes at all.
        if (code < 0) {
            return null;
        }

        List<Byte> payload = outputData.getPayload();
        List<Byte> data = new LinkedList<>();

        data.add((byte) code);
        int crc = 0;
        int counter = 0;

        // add payload size
        if (payload.size() > 0) {
            data.add((byte) 0x05);
            data.add((byte) payloadSize);

            for (int i = 0; i < payloadSize; i++) {
                byte b = 0;
                if (i < payload.size()) {
                    b = payload.get(i);
                }
                data.add(b);

                // allow two kinds - sum and crc2
                if (crc2) {
                    crc ^= b;
                    for (int a = 0; a < 8; a++) {
                        if ((crc & 0x80) != 0) {
                            crc = ((crc << 1) ^ 0xD5) & 0xFF;
                        } else {
                            crc = crc << 1;
                        }
                    }
                } else {
                    crc += b & 0xFF;
                }

                counter++;
            }

            // When payloadSize is 0, no checksum byte is appended.
            if (counter > 0) {
                // add crc
                if (crc2) {
                    data.add((byte) (crc & 0xFF));
                } else {
                    // The average of the unsigned bytes, as read expects: bytes 1, 2, 3 give 6 / 3
                    // = 2.
                    data.add((byte) Math.floor(crc / counter));
                }
            }
        }

        byte[] output = new byte[data.size()];
        int i = 0;
        for (Byte b : data) {
            output[i++] = b;
        }

        return output;
    }
}
