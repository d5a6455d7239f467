/*
 * Contract for a USB HID link: open, close, write raw bytes, and hand incoming buffers to a read
 * callback.
 */
package com.fennetec.pidflight.serial;

public interface UsbHidInterface
{
    public boolean open();

    public void close();

    public  int read(UsbReadCallback readCallback);

    public void write(byte[] src);
    
    public interface UsbReadCallback
    {
        public void onReceivedData(byte[] buffer);
    }
}
