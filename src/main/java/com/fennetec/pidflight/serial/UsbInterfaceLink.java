package com.fennetec.pidflight.serial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * One claimed interface of an opened USB device with its IN and OUT endpoint: the RaceFlight One
 * HID link (interrupt endpoints, 64-byte reports) or the data interface of a CDC serial port (bulk
 * endpoints). Reading goes through a UsbRequest on the IN endpoint, one packet at a time.
 */
public class UsbInterfaceLink implements UsbHidInterface {
    private static final int WRITE_TIMEOUT = 1000;

    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private UsbRequest request;
    private ByteBuffer buffer;

    public UsbInterfaceLink(UsbDeviceConnection connection, UsbInterface usbInterface) {
        this.connection = connection;
        this.usbInterface = usbInterface;
    }

    @Override
    public boolean open() {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                inEndpoint = endpoint;
            } else {
                outEndpoint = endpoint;
            }
        }
        if (inEndpoint == null || outEndpoint == null || !connection.claimInterface(usbInterface, true)) {
            return false;
        }

        // A whole packet is asked for each time, so the buffer has the IN endpoint's packet size.
        buffer = ByteBuffer.allocate(inEndpoint.getMaxPacketSize());
        request = new UsbRequest();
        return request.initialize(connection, inEndpoint);
    }

    @Override
    public void close() {
        request.close();
        connection.releaseInterface(usbInterface);
        connection.close();
    }

    /**
     * Blocks until one packet has arrived and hands its bytes to the callback. Returns the number
     * of bytes read, or -1 once the link is closed or the device is gone.
     */
    @Override
    public int read(UsbReadCallback readCallback) {
        buffer.clear();
        if (!request.queue(buffer, buffer.capacity()) || connection.requestWait() != request) {
            return -1;
        }
        byte[] data = Arrays.copyOf(buffer.array(), buffer.position());
        readCallback.onReceivedData(data);
        return data.length;
    }

    @Override
    public void write(byte[] src) {
        connection.bulkTransfer(outEndpoint, src, src.length, WRITE_TIMEOUT);
    }
}
