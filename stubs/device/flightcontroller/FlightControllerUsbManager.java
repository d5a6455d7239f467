package flightcontroller;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * Part of the flight controller stand-in: Robolectric's UsbManager, which also hands the
 * connection that the app opens to the stand-in plugged in as that device. A test that uses a
 * stand-in lists this class in its @Config shadows.
 */
@Implements(UsbManager.class)
public class FlightControllerUsbManager extends ShadowUsbManager {
    @Implementation
    @Override
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        UsbDeviceConnection connection = super.openDevice(device);
        FlightController.opened(device, connection);
        return connection;
    }
}
