/*
 * Base for wire protocols: read decodes incoming byte chunks and write encodes a SerialData into
 * bytes.
 */
package com.fennetec.pidflight.serial;

public abstract class SerialProtocol
{
    /**
     * Receives decoded messages; it may be null, so callers check before use.
     */
    public SerialProtocolDataListener serialProtocolDataListener;

    public abstract void read(byte[] bytes);
    
    public abstract byte[] write(SerialData serialData);

    public void setSerialProtocolDataListener(SerialProtocolDataListener dataListener)
    {
        serialProtocolDataListener = dataListener;
    }

    public interface SerialProtocolDataListener
    {
        public void onReceivedData(SerialData serialData);
    }
}
