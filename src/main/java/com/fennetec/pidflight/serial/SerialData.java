/*
 * Holds a message payload as a list of bytes with one read cursor. The push methods append to the
 * end, while the read methods consume from the cursor forward, so building and parsing do not
 * disturb each other. Multi-byte values are little-endian unless stated otherwise. reset rewinds
 * the cursor so the payload can be parsed again.
 */
package com.fennetec.pidflight.serial;

import java.util.LinkedList;
import java.util.List;

public abstract class SerialData extends UsbData
{
    protected List<Byte> payload = new LinkedList<Byte>();

    /**
     * Index of the next byte to read: only the read methods advance it, and reset sets it back to
     * 0.
     */
    private int position = 0;

    public SerialData()
    {
        // do nothing
    }

    public SerialData(final byte[] bytes)
    {
        setPayload(bytes);
    }

    private void setPayload(final byte[] bytes)
    {
        for (byte b : bytes)
        {
            this.payload.add(b);
        }
    }

    public List<Byte> getPayload()
    {
        return payload;
    }

    public int read32()
    {
        // Little-endian: bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678. Reading past the end throws
        // from the list's get.
        return ((payload.get(position++) & 0xFF) << 0)
                + ((payload.get(position++) & 0xFF) << 8)
                + ((payload.get(position++) & 0xFF) << 16)
                + ((payload.get(position++) & 0xFF) << 24);
    }

    public int read16()
    {
        return read16(true);
    }

    public int read16(final boolean littleEndian)
    {
        if (littleEndian)
        {
            // The high byte is not masked, so its sign carries: bytes 0x00, 0xFF give -256, not
            // 65280.
            return (payload.get(position++) & 0xFF) + (payload.get(position++) << 8);
        }
        else
        { // big endian
            return (payload.get(position++) << 8) + (payload.get(position++) & 0xFF);
        }
    }

    public int read8()
    {
        return payload.get(position++) & 0xFF;
    }

    public void push8(final int out)
    {
        payload.add((byte) (out & 0xFF));
    }

    public void push16(final int out)
    {
        push16(out, true);
    }

    public void push16(final int out, final boolean littleEndian)
    {
        if (littleEndian)
        {
            payload.add((byte) (out & 0xFF));
            // The cast keeps the low 8 bits of the shifted value: 0x1234 pushes 0x34, then 0x12.
            payload.add((byte) (out >> 8));
        }
        else
        { // big endian
            payload.add((byte) (out >> 8));
            payload.add((byte) (out & 0xFF));
        }
    }

    public void push32(final int out)
    {
        payload.add((byte) (out & 0xFF));
        payload.add((byte) (out >> 8));
        payload.add((byte) (out >> 16));
        payload.add((byte) (out >> 24));
    }

    public int peek8(final int nr)
    {
        return payload.get(nr) & 0xFF;
    }

    public boolean has8()
    {
        // True while unread bytes remain; an empty payload gives false at once.
        return position != payload.size();
    }

    public void reset()
    {
        position = 0;
    }
}
