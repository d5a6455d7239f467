package flightcontroller;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a flight controller, a device these machines lack: plugs a USB device into
 * Robolectric's UsbManager and answers what the app writes to it, computed from the data its caller
 * gives. A serial board is a CDC device (a communication interface and a data interface with bulk
 * endpoints, the IN endpoint delivering 1 byte per packet); a HID board has one interface with
 * 64-byte interrupt endpoints. The app's connection reaches it through FlightControllerUsbManager,
 * which a test lists among its shadows.
 */
public abstract class FlightController {
    private static final Map<String, FlightController> plugged = new ConcurrentHashMap<>();
    private static int deviceNumber;

    public final UsbDevice device;
    private volatile Thread thread;
    private ShadowUsbDeviceConnection connection;

    protected FlightController(boolean hid) {
        UsbInterface[] interfaces;
        if (hid) {
            interfaces = new UsbInterface[] {usbInterface(0, UsbConstants.USB_CLASS_HID,
                    new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                    new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1))};
        } else {
            interfaces = new UsbInterface[] {
                    usbInterface(0, UsbConstants.USB_CLASS_COMM, new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 16)),
                    usbInterface(1, UsbConstants.USB_CLASS_CDC_DATA,
                            new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0),
                            new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0))};
        }
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(interfaces);
        device = new UsbDevice.Builder("/dev/bus/usb/001/" + (++deviceNumber), 0x0483, hid ? 0x5750 : 0x5740,
                hid ? 0 : UsbConstants.USB_CLASS_COMM, 0, 0, "STMicroelectronics", hid ? "HID device" : "Virtual COM port",
                "1.0", new UsbConfiguration[] {configuration}, "0000", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    private static UsbInterface usbInterface(int id, int interfaceClass, UsbEndpoint... endpoints) {
        UsbInterface usbInterface = new UsbInterface(id, 0, null, interfaceClass, 0, 0);
        usbInterface.setEndpoints(endpoints);
        return usbInterface;
    }

    /**
     * Attaches the board with the app's permission granted.
     */
    public FlightController plugIn() {
        plugged.put(device.getDeviceName(), this);
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
        return this;
    }

    /**
     * Detaches the board and stops answering; the app's reading then fails as it does when a
     * board is pulled out or reboots.
     */
    public void unplug() {
        thread = null;
        plugged.remove(device.getDeviceName());
        shadowOf(usbManager()).removeUsbDevice(device);
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /**
     * Called by FlightControllerUsbManager when the app opens a device.
     */
    static void opened(UsbDevice device, UsbDeviceConnection usbDeviceConnection) {
        final FlightController flightController = plugged.get(device.getDeviceName());
        if (flightController != null) {
            flightController.connection = shadowOf(usbDeviceConnection);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    flightController.answer();
                }
            }, "FlightController");
            thread.setDaemon(true);
            flightController.thread = thread;
            thread.start();
        }
    }

    private void answer() {
        InputStream in = null;
        while (thread == Thread.currentThread()) {
            try {
                if (in == null) {
                    in = connection.getOutgoingDataStream();
                }
                // Polled, so that a write is seen at once and no read waits on a dead writer.
                int available = in.available();
                if (available > 0) {
                    byte[] data = new byte[available];
                    received(Arrays.copyOf(data, in.read(data)));
                } else {
                    Thread.sleep(2);
                }
            } catch (NullPointerException e) {
                // The app has not claimed the interface yet, so there is no stream to read.
                in = null;
                sleep();
            } catch (Exception e) {
                return;
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Handles the bytes the app wrote, on the stand-in's thread.
     */
    protected abstract void received(byte[] data);

    /**
     * Hands bytes to the app's UsbRequest on the IN endpoint.
     */
    protected void send(byte[] data) {
        try {
            connection.writeIncomingData(data);
            // Robolectric's pipe wakes a waiting reader only once a second unless it is flushed.
            OutputStream pipe = ReflectionHelpers.getField(ReflectionHelpers.getField(
                    ReflectionHelpers.getField(connection, "dataListener"), "this$0"), "incomingDataPipedOutputStream");
            pipe.flush();
        } catch (Exception e) {
            // the app closed its request: nobody reads any more
        }
    }

    protected void send(String text) {
        send(text.getBytes());
    }
}
