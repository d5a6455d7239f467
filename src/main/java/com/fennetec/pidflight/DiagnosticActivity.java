/*
 * Builds a plain-text diagnostic report in a single TextView and lets the user share it.
 * doDiagnostics clears the view and then appends, in order, the debug log path and size, the
 * stored serial settings, the device build details and a nested dump of every attached USB device.
 * It runs once in onCreate and again from the refresh menu item. sendDiagnosticReport reads back
 * whatever the TextView currently holds as the message body and attaches the log file when it
 * exists.
 */
package com.fennetec.pidflight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.iconics.view.IconicsCompatButton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DiagnosticActivity extends AppCompatActivity {
    /**
     * Root content view of the window, used only as the anchor for the refresh Snackbar.
     */
    private View parentView;
    private UsbManager usbManager;
    /**
     * Sink for every print helper and also the source of the shared report body, so the shared
     * text is exactly what was last rendered.
     */
    private TextView diagnosticOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        parentView = findViewById(android.R.id.content);
        diagnosticOutput = (TextView) findViewById(R.id.diagnosticOutput);
        IconicsCompatButton mDiagnosticSend = (IconicsCompatButton) findViewById(R.id.diagnosticSend);
        mDiagnosticSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDiagnosticReport();
            }
        });

        // Must run after diagnosticOutput is bound, because every print helper appends to it.
        doDiagnostics();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.diagnostic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_refresh:
                Snackbar.make(parentView, "Diagnostics refreshed", Snackbar.LENGTH_SHORT).show();
                doDiagnostics();
                break;
            // Up navigation starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP from its
            // createIntent, so an existing MainActivity in the task is brought back and this
            // screen is cleared from above it.
            case android.R.id.home:
                startActivity(MainActivity.createIntent(this));
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void doDiagnostics() {
        // Every print helper appends, so without this reset a refresh would add a second copy of
        // the whole report below the first.
        diagnosticOutput.setText(null);

        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        // Same file name and directory that sendDiagnosticReport attaches, so the path shown here
        // is the file that gets shared.
        File debugLogFile = new File(getApplicationContext().getExternalFilesDir(null) + File.separator + "pidflight.log");

        printNewLine("Debug log: " + debugLogFile);
        // The path line is always printed; the size line only appears when the log file has
        // actually been written.
        if (debugLogFile.exists()) {
            printNewLine("Size: " + Formatter.formatShortFileSize(getApplicationContext(), debugLogFile.length()));
        }
        printSeparator();

        SharedPreferences preferences = PidFlightApplication.getInstance().getPreferences();
        // The defaults match what is reported when a setting was never saved: 115200 baud,
        // detection on, and the MSP protocol string shown in upper case.
        printNewLine(getString(R.string.setting_connection_baud_rate_title) + ": " + preferences.getString("serialConnectionBaudRate", "115200"));
        printNewLine(getString(R.string.setting_serial_protocol_detection_title) + ": " + (preferences.getBoolean("serialProtocolDetection", true) ? "Yes" : "No"));
        printNewLine(getString(R.string.setting_serial_protocol_title) + ": " + preferences.getString("serialProtocol", getString(R.string.setting_firmware_value_msp)).toUpperCase());
        printSeparator();

        printNewLine("Manufacturer: " + android.os.Build.MANUFACTURER);
        printNewLine("Device: " + android.os.Build.DEVICE);
        printNewLine("Model: " + android.os.Build.MODEL);
        printNewLine("Release: " + android.os.Build.DISPLAY + ", " + android.os.Build.VERSION.RELEASE);
        printSeparator();

        printNewLine("USB devices detected: " + usbDevices.size());
        if (!usbDevices.isEmpty()) {
            // HashMap iteration order is not fixed, so devices may appear in a different order on
            // each refresh.
            for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
                printUsbDevice(entry.getValue());
            }
        }

        // Two trailing newlines leave blank space after the last block.
        printNewLine();
        printNewLine();
    }

    private void printNewLine() {
        diagnosticOutput.append("\n");
    }

    /**
     * Each call writes one whole line, so callers never include their own line breaks.
     */
    private void printNewLine(String output) {
        diagnosticOutput.append(output);
        printNewLine();
    }

    private void printSeparator() {
        printNewLine("----");
    }

    /**
     * Prints one device block, opened by a separator, with interface lines indented by 8 spaces
     * and endpoint lines by 16. Class, protocol, direction and type appear as raw integers rather
     * than names, and the "Model" line shows getDeviceName().
     */
    private void printUsbDevice(UsbDevice usbDevice) {
        printSeparator();

        printNewLine("Model: " + usbDevice.getDeviceName());
        printNewLine("ID: " + usbDevice.getDeviceId());
        printNewLine("Class: " + usbDevice.getDeviceClass());
        printNewLine("Protocol: " + usbDevice.getDeviceProtocol());
        printNewLine("Vendor ID " + usbDevice.getVendorId());
        printNewLine("Product ID: " + usbDevice.getProductId());
        printNewLine("Interface count: " + usbDevice.getInterfaceCount());

        // Output grows with the nesting; a device with 2 interfaces of 3 endpoints each prints 2
        // interface blocks and 6 endpoint blocks.
        for (int index = 0; index < usbDevice.getInterfaceCount(); index++) {
            UsbInterface mUsbInterface = usbDevice.getInterface(index);

            printNewLine("        Interface index: " + index);
            printNewLine("        Interface ID: " + mUsbInterface.getId());
            printNewLine("        Interface class: " + mUsbInterface.getInterfaceClass());
            printNewLine("        Interface protocol: " + mUsbInterface.getInterfaceProtocol());
            printNewLine("        Endpoint count: " + mUsbInterface.getEndpointCount());

            for (int epi = 0; epi < mUsbInterface.getEndpointCount(); epi++) {
                UsbEndpoint mEndpoint = mUsbInterface.getEndpoint(epi);

                printNewLine("                Endpoint index: " + epi);
                printNewLine("                Attributes: " + mEndpoint.getAttributes());
                printNewLine("                Direction: " + mEndpoint.getDirection());
                printNewLine("                Number: " + mEndpoint.getEndpointNumber());
                printNewLine("                Interval: " + mEndpoint.getInterval());
                printNewLine("                Packet size: " + mEndpoint.getMaxPacketSize());
                printNewLine("                Type: " + mEndpoint.getType());
            }
        }

    }

    /**
     * Builds an ACTION_SEND intent addressed to the app's support address, with the rendered
     * report as text. The log file is added as a file URI stream when it exists. Any exception
     * while building or launching the intent is caught and shown as a short toast instead of
     * crashing the screen.
     */
    public void sendDiagnosticReport() {
        try {
            File file = new File(getExternalFilesDir(null), "pidflight.log");
            String subject = getString(R.string.app_name) + " 2.2.8 - Diagnostic report";

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("plain/text");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.app_email)});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, diagnosticOutput.getText());
            if (file.exists()) {
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            // Wrapping the intent in a chooser makes the user pick the sending app every time.
            startActivity(Intent.createChooser(sendIntent, "Diagnostic report"));
        } catch (Exception e) {
            Toast.makeText(this, "Please contact support@mail.example for reporting issues.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and clears any activities
     * above it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, DiagnosticActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
