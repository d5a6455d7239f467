/*
 * Connects to a flight controller over USB as a bound service. findSerialPortDevice picks a device
 * with a CDC data or HID interface. connect opens it through UsbInterfaceLink and starts a thread
 * that reads packets into readCallback until the link fails. A HID link uses RaceFlightHidProtocol
 * with one command in flight. A serial link gets its line coding and starts on MSP; findProtocol
 * then keeps MSP, switches to KissSerialProtocol or marks the CLI open. readCallback routes each
 * packet by mode, and parsed replies go to the listener, then to any callback for their code.
 */
package com.fennetec.pidflight.serial;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.firmware.FirmwareType;
import com.fennetec.pidflight.firmware.betaflight.models.FcVariant;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * The USB link to the flight controller, through Android's USB host API. A CDC serial port speaks
 * MSP, KISS or, while its CLI is open, plain text; a HID device is a RaceFlight One. Replies are
 * read on a thread of their own, so the listener and the callbacks are called off the UI thread.
 */
public class UsbService extends Service {
    public static final String TAG = UsbService.class.getSimpleName();

    /**
     * The permission broadcast is limited to this package by setPackage in findSerialPortDevice,
     * and usbReceiver is registered for it in onCreate.
     */
    private static final String ACTION_USB_PERMISSION = "com.fennetec.pidflight.USB_PERMISSION";
    /**
     * How long a board may take to answer the MSP request sent on connect; one that stays silent
     * speaks KISS.
     */
    private static final long DETECTION_TIMEOUT = 2000;
    /**
     * This class request code goes out in connect to set the serial port's baud rate and framing.
     */
    private static final int SET_LINE_CODING = 0x20;

    private final IBinder binder = new UsbBinder();
    private UsbManager usbManager;
    private UsbServiceListener usbServiceListener;

    private UsbHidInterface link;
    /**
     * It is written by the connect, detection and read threads and read from callers, hence
     * volatile. It becomes true only once detection has finished.
     */
    private volatile boolean connected;
    private SerialProtocol serialProtocol;
    private RaceFlightHidProtocol raceFlightHidProtocol;

    /**
     * The read thread checks this flag on every packet to send bytes raw to the listener instead
     * of the serial parser.
     */
    private volatile boolean cliModeActive;
    private String cliFirmwareType = FirmwareType.UNKNOWN;

    /**
     * Collects what a serial board sends while its protocol is being found; null otherwise.
     */
    private StringBuilder detectionText;
    /**
     * Any parsed reply sets this on the read thread, and findProtocol polls it to end its first
     * wait early.
     */
    private volatile boolean mspReplied;

    /**
     * Callbacks are keyed by message code, so a second request with the same code before the reply
     * replaces the first callback. Each one is removed on its first matching reply.
     */
    private final Map<Integer, UsbServiceCallback> mspCallbacks = new ConcurrentHashMap<>();
    /**
     * RaceFlight One answers one command at a time, so a command goes out once the one before it
     * is answered; the head of the list is the command in flight.
     */
    private final LinkedList<RaceFlightCommand> raceFlightCommands = new LinkedList<>();

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A denied permission leaves the device unconnected, although findSerialPortDevice
            // already returned true for it.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                connect((UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
            }
        }
    };

    private final SerialProtocol.SerialProtocolDataListener serialDataListener = new SerialProtocol.SerialProtocolDataListener() {
        @Override
        public void onReceivedData(SerialData serialData) {
            // Any parsed reply, whether MSP or KISS, counts as an answer for detection.
            mspReplied = true;
            int code = serialData instanceof MspSerialData ? ((MspSerialData) serialData).getCode() : ((KissSerialData) serialData).getCode();

            // The variant tells the CLI screen which firmware it talks to.
            if (serialData instanceof MspSerialData && code == MspSerialProtocol.MSP_FC_VARIANT && serialData.getPayload().size() >= 4) {
                FcVariant fcVariant = new FcVariant();
                fcVariant.setMspData((MspSerialData) serialData);
                cliFirmwareType = fcVariant.getFirmwareType();
            }

            // The callback is removed before anything runs, so it fires at most once. reset
            // rewinds the payload before each consumer, so the listener and the callback both read
            // it from the start.
            UsbServiceCallback callback = mspCallbacks.remove(code);
            if (usbServiceListener != null) {
                serialData.reset();
                usbServiceListener.onSerialReceivedData(serialData);
            }
            if (callback != null) {
                serialData.reset();
                callback.onSerialReceivedData(serialData);
            }
        }
    };

    private final RaceFlightHidProtocol.RaceFlightHidProtocolDataListener raceFlightDataListener = new RaceFlightHidProtocol.RaceFlightHidProtocolDataListener() {
        @Override
        public void onReceivedData(RaceFlightCommand raceFlightCommand) {
            RaceFlightCommand next;
            synchronized (raceFlightCommands) {
                // poll drops the command just answered, and peek leaves the next one at the head
                // until its own reply comes. Example: with A and B queued, A's reply leaves B at
                // the head and writes it.
                raceFlightCommands.poll();
                next = raceFlightCommands.peek();
            }
            if (next != null) {
                write(raceFlightHidProtocol.write(next));
            }
            if (usbServiceListener != null) {
                usbServiceListener.onSerialReceivedData(raceFlightCommand);
            }
        }
    };

    private final UsbHidInterface.UsbReadCallback readCallback = new UsbHidInterface.UsbReadCallback() {
        @Override
        public void onReceivedData(byte[] buffer) {
            // The HID parser takes every packet of a HID link. On a serial link, an open CLI sends
            // bytes raw to the listener, and only otherwise do they reach the serial parser.
            if (raceFlightHidProtocol != null) {
                // A full report without the end of the reply: the board sends the rest on "more".
                if (raceFlightHidProtocol.read(buffer)) {
                    write(raceFlightHidProtocol.writeMore());
                }
            } else if (cliModeActive) {
                if (usbServiceListener != null) {
                    usbServiceListener.onSerialReceivedRawData(buffer);
                }
            } else {
                // The field is copied to a local so findProtocol clearing it cannot null it
                // between the check and the append. The lock is the one findProtocol takes while
                // scanning the text.
                StringBuilder text = detectionText;
                if (text != null) {
                    synchronized (text) {
                        text.append(new String(buffer));
                    }
                }
                // During detection each packet is both kept as text and parsed, so either kind of
                // answer is seen.
                serialProtocol.read(buffer);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // On Android 13 and later a receiver needs an export flag; NOT_EXPORTED keeps the
        // permission action to this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(usbReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(usbReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setUsbServiceListener(UsbServiceListener usbServiceListener) {
        this.usbServiceListener = usbServiceListener;
    }

    public boolean isUsbConnected() {
        return connected;
    }

    /**
     * Looks for an attached serial port or HID device and connects to the first one, after asking
     * the user for permission where it has none. False when no such device is attached.
     */
    public boolean findSerialPortDevice() {
        // Only the first matching device is used. True is returned even while permission is
        // pending, so it means a device was found, not that it is connected.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (findInterface(device, UsbConstants.USB_CLASS_CDC_DATA) != null || findInterface(device, UsbConstants.USB_CLASS_HID) != null) {
                if (usbManager.hasPermission(device)) {
                    connect(device);
                } else {
                    Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName());
                    // The mutable flag lets the system add the device and permission extras that
                    // usbReceiver reads.
                    usbManager.requestPermission(device, PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * It shares a lock with connect and does nothing without an open link, so the read thread and
     * a caller may both call it.
     */
    public synchronized void disconnect() {
        if (link != null) {
            link.close();
            link = null;
            connected = false;
            Timber.i(getString(R.string.timber_log_format), TAG, "Disconnected");
            if (usbServiceListener != null) {
                usbServiceListener.onSerialDisconnected();
            }
        }
    }

    public boolean isMspProtocol() {
        return serialProtocol instanceof MspSerialProtocol;
    }

    public boolean isKissProtocol() {
        return serialProtocol instanceof KissSerialProtocol;
    }

    public boolean isRaceFlightOneProtocol() {
        return raceFlightHidProtocol != null;
    }

    public boolean isCliModeActive() {
        return cliModeActive;
    }

    public void setCliModeActive(boolean cliModeActive) {
        this.cliModeActive = cliModeActive;
    }

    /**
     * A serial board enters its CLI on "#"; the RaceFlight One link is text already.
     */
    public void cliModeEnter() {
        // '#' goes out only on a serial link whose CLI is not open yet. On the HID link, or after
        // detection found the CLI, only the flag is set.
        if (!cliModeActive && serialProtocol != null) {
            write("#".getBytes());
        }
        cliModeActive = true;
    }

    /**
     * One of the FirmwareType ids, from the board's CLI text or its MSP variant.
     */
    public String getCliFirmwareType() {
        return cliFirmwareType;
    }

    /**
     * A null request (a model with nothing to write for this firmware) sends nothing.
     */
    public void requestMsp(MspSerialData mspSerialData) {
        if (mspSerialData != null) {
            write(serialProtocol.write(mspSerialData));
        }
    }

    /**
     * The callback gets the next reply with the request's code, after the listener.
     */
    public void requestMsp(MspSerialData mspSerialData, UsbServiceCallback callback) {
        // The callback is stored before the request is written, so a fast reply on the read thread
        // still finds it.
        mspCallbacks.put(mspSerialData.getCode(), callback);
        requestMsp(mspSerialData);
    }

    public void requestMsp(int[] codes) {
        for (int code : codes) {
            requestMsp(new MspSerialData(code));
        }
    }

    public void requestKiss(KissSerialData kissSerialData) {
        write(serialProtocol.write(kissSerialData));
    }

    public void requestRaceFlight(RaceFlightCommand raceFlightCommand) {
        synchronized (raceFlightCommands) {
            // Only a command added to an empty queue is written here; later ones wait for
            // raceFlightDataListener to send them after each reply. Example: requests A, B and C
            // queue up and only A is written now.
            raceFlightCommands.add(raceFlightCommand);
            if (raceFlightCommands.size() > 1) {
                return;
            }
        }
        write(raceFlightHidProtocol.write(raceFlightCommand));
    }

    public void requestRaw(byte[] data) {
        write(data);
    }

    private void write(byte[] data) {
        // The local copy keeps a concurrent disconnect from nulling the field between the check
        // and the write. Null data, such as a protocol with nothing to send, is dropped.
        UsbHidInterface link = this.link;
        if (link != null && data != null) {
            link.write(data);
        }
    }

    private static UsbInterface findInterface(UsbDevice device, int interfaceClass) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == interfaceClass) {
                return device.getInterface(i);
            }
        }
        return null;
    }

    private synchronized void connect(final UsbDevice device) {
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null || link != null) {
            return;
        }

        UsbInterface hidInterface = findInterface(device, UsbConstants.USB_CLASS_HID);
        // When a device has both kinds of interface, the HID one wins.
        UsbInterface dataInterface = hidInterface != null ? hidInterface : findInterface(device, UsbConstants.USB_CLASS_CDC_DATA);
        final UsbHidInterface link = new UsbInterfaceLink(connection, dataInterface);
        if (!link.open()) {
            connection.close();
            return;
        }
        this.link = link;
        // Per-connection state is reset so that pending callbacks, queued commands and the CLI
        // state of an earlier board do not carry over.
        mspCallbacks.clear();
        raceFlightCommands.clear();
        cliModeActive = false;
        cliFirmwareType = FirmwareType.UNKNOWN;
        serialProtocol = null;
        raceFlightHidProtocol = null;

        if (hidInterface != null) {
            raceFlightHidProtocol = new RaceFlightHidProtocol();
            raceFlightHidProtocol.setRaceFlightHidProtocolDataListener(raceFlightDataListener);
        } else {
            SharedPreferences preferences = PidFlightApplication.getInstance().getPreferences();
            // The preference is stored as text. Example: 115200 is 0x1C200, which gives the
            // line-coding bytes 0x00, 0xC2, 0x01, 0x00.
            int baudRate = Integer.parseInt(preferences.getString("serialConnectionBaudRate", "115200"));
            // CDC line coding: baud rate (little-endian), 1 stop bit, no parity, 8 data bits.
            byte[] lineCoding = new byte[] {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24), 0, 0, 8};
            UsbInterface commInterface = findInterface(device, UsbConstants.USB_CLASS_COMM);
            // Without a communication interface, the request is addressed to interface 0.
            connection.controlTransfer(0x21, SET_LINE_CODING, 0, commInterface != null ? commInterface.getId() : 0, lineCoding, lineCoding.length, 1000);

            // Serial links start on MSP because detection sends an MSP request; findProtocol may
            // replace the protocol with KissSerialProtocol.
            serialProtocol = new MspSerialProtocol();
            serialProtocol.setSerialProtocolDataListener(serialDataListener);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends on the first negative result from read.
                while (link.read(readCallback) >= 0) {
                    // each packet went to readCallback
                }
                // The read ends when the link is closed or the device is gone.
                if (UsbService.this.link == link) {
                    disconnect();
                }
            }
        }).start();

        // HID links need no detection and report connected at once. Serial detection can wait for
        // up to two timeouts, so it runs on its own thread before the listener hears of the
        // connection.
        if (raceFlightHidProtocol != null) {
            connected(device);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    findProtocol();
                    connected(device);
                }
            }).start();
        }
    }

    /**
     * With detection on, an MSP board answers the MSP request, a board in its CLI answers with
     * text (the "version" command then tells its firmware) and a KISS board stays silent. With
     * detection off, the serialProtocol preference decides.
     */
    private void findProtocol() {
        SharedPreferences preferences = PidFlightApplication.getInstance().getPreferences();
        boolean isKiss;
        if (preferences.getBoolean("serialProtocolDetection", true)) {
            StringBuilder text = new StringBuilder();
            detectionText = text;
            mspReplied = false;
            requestMsp(new MspSerialData(MspSerialProtocol.MSP_API_VERSION));
            // Polls every 20 ms for up to DETECTION_TIMEOUT; any parsed reply ends the wait early.
            long end = System.currentTimeMillis() + DETECTION_TIMEOUT;
            while (!mspReplied && System.currentTimeMillis() < end) {
                sleep();
            }

            // isKiss needs both silence and no collected text. Text without a parsed reply makes
            // isKiss false with mspReplied false, which sends control into the CLI branch.
            isKiss = !mspReplied && text.length() == 0;
            if (!mspReplied && !isKiss) {
                // The leading newline ends any partial line before the version request. The loop
                // rescans all text gathered so far every 20 ms until a firmware id appears or the
                // timeout passes.
                write("\nversion\n".getBytes());
                end = System.currentTimeMillis() + DETECTION_TIMEOUT;
                while (cliFirmwareType.equals(FirmwareType.UNKNOWN) && System.currentTimeMillis() < end) {
                    sleep();
                    synchronized (text) {
                        cliFirmwareType = getFirmwareType(text.toString());
                    }
                }
                // The CLI is marked open even when no firmware id was found, which leaves the type
                // UNKNOWN.
                cliModeActive = true;
            }
            // Clearing the field stops readCallback from collecting text.
            detectionText = null;
        } else {
            // With detection off, any stored value other than the MSP setting selects KISS.
            isKiss = !preferences.getString("serialProtocol", getString(R.string.setting_firmware_value_msp)).equals(getString(R.string.setting_firmware_value_msp));
        }

        if (isKiss) {
            serialProtocol = new KissSerialProtocol();
            serialProtocol.setSerialProtocolDataListener(serialDataListener);
        }
    }

    private static String getFirmwareType(String cliText) {
        String text = cliText.toLowerCase();
        // The first id found in this order wins, so text containing several ids returns the
        // earliest one in the array.
        for (String firmwareType : new String[] {FirmwareType.BUTTERFLIGHT, FirmwareType.CLEANFLIGHT, FirmwareType.BETAFLIGHT}) {
            if (text.contains(firmwareType)) {
                return firmwareType;
            }
        }
        return FirmwareType.UNKNOWN;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void connected(UsbDevice device) {
        // If the link was closed while detection ran, the service stays disconnected and the
        // listener is not told of a connection.
        if (link == null) {
            return;
        }
        connected = true;
        Timber.i(getString(R.string.timber_log_format), TAG, "Connected to " + device.getDeviceName() + (isMspProtocol() ? " (MSP" + (cliModeActive ? ", CLI " + cliFirmwareType : "") + ")" : isKissProtocol() ? " (KISS)" : " (RaceFlight One)"));
        if (usbServiceListener != null) {
            usbServiceListener.onSerialConnected();
        }
    }

    public class UsbBinder extends Binder {
        public UsbService getService() {
            return UsbService.this;
        }
    }

    public interface UsbServiceListener {
        void onSerialConnected();

        void onSerialReceivedData(UsbData serialData);

        void onSerialReceivedRawData(byte[] serialRawData);

        void onSerialDisconnected();
    }

    public interface UsbServiceCallback {
        void onSerialReceivedData(SerialData serialData);
    }
}
