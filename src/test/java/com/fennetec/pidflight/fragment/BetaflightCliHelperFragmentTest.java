/*
 * Runs BetaflightCliHelperFragment under Robolectric with a UsbService subclass that records the
 * CLI text sent to the board. Board replies are fed in chunks through
 * MainActivity.onSerialReceivedRawData. Pressing start sends "dump". Once a reply ends with the "#
 * " prompt, the settings are listed under category headers in a RecyclerView. Clicking a row sends
 * "get name", and the reply opens a choice list, a range-checked field or a plain text field.
 * Confirming sends "set name = value", and the board's echo decides the snackbar text and the
 * row's value.
 */
package com.fennetec.pidflight.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.TestApp;
import com.fennetec.pidflight.serial.UsbService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fennetec.pidflight.fragment.CliTest.row;
import static com.fennetec.pidflight.fragment.CliTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BetaflightCliHelperFragmentTest {
    /** Records the CLI text the helper sends to the board. */
    public static class RecordingUsbService extends UsbService {
        final List<String> sent = new ArrayList<>();

        @Override
        public void requestRaw(byte[] data) {
            // new String(byte[]) decodes with the platform default charset, which is enough for
            // the ASCII commands compared in the tests.
            sent.add(new String(data));
        }
    }

    /**
     * The dump ends with "\r\n# ", the prompt that closes a reply. The feature line produces no
     * row in the expected list, and only the set lines are listed.
     */
    private static final String DUMP = "dump\r\n\r\n# version\r\n# Betaflight / SPRACINGF3 3.2.0\r\nfeature -RX_PPM\r\n"
            + "set mixer_weights = 1,1,1,1\r\nset p_roll = 45\r\nset blackbox_device = SPIFLASH\r\nset acc_hardware = AUTO\r\n"
            + "set gyro_lowpass_hz = 100\r\nset i_roll = 40\r\n\r\n# ";

    private RecordingUsbService service;
    private TestApp app;
    private RecyclerView list;

    @Before
    public void setUp() {
        // setupService creates the service and runs its onCreate, as the platform would before the
        // activity uses it.
        service = Robolectric.setupService(RecordingUsbService.class);
        app = new TestApp(service);
        BetaflightCliHelperFragment fragment = new BetaflightCliHelperFragment();
        // commitNow attaches the fragment at once, so getView on the next line is not null.
        app.activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentPlaceholder, fragment).commitNow();
        list = fragment.getView().findViewById(R.id.cliCommandRecyclerView);
        // Pressing start sends the dump request; the first test expects it to be the only text
        // sent.
        fragment.getView().findViewById(R.id.cliHelperStart).performClick();
    }

    /** The board's text arrives in pieces, as UsbService hands raw CLI bytes to MainActivity. */
    private void receive(String... chunks) {
        for (String chunk : chunks) {
            app.activity.onSerialReceivedRawData(chunk.getBytes());
        }
        // Idling the main looper runs the work the activity posted, so the list and dialogs are up
        // to date before any assertion.
        ShadowLooper.idleMainLooper();
    }

    /** Each list row as shown: a header title, or "name = value". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(text(row(list, i)));
        }
        return rows;
    }

    private MaterialDialog get(int position, String... reply) {
        // The click sends "get". If the reply opens no dialog, the latest dialog is still the one
        // opened before.
        row(list, position).performClick();
        receive(reply);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private String lastSnackbar() {
        List<TextView> found = app.snackbars();
        return found.get(found.size() - 1).getText().toString();
    }

    @Test
    public void dumpIsListedByCategoryOnceThePromptArrives() {
        assertEquals(Arrays.asList("dump\n"), service.sent);
        // a piece that ends with the "#" of a comment line is not the prompt
        int comment = DUMP.indexOf("# Betaflight") + 1;
        receive(DUMP.substring(0, comment));
        // This piece stops at offset 150, inside the set lines, so the prompt has still not
        // arrived and the list has no adapter yet.
        receive(DUMP.substring(comment, 150));
        assertNull(list.getAdapter());
        receive(DUMP.substring(150));
        // Known settings get display names and are grouped under headers. mixer_weights is unknown
        // and shows under "Other" with its raw name.
        assertEquals(Arrays.asList("Configuration", "Accelerometer = AUTO", "PID tuning", "Roll P = 45", "Roll I = 40",
                "Filters", "Gyro Soft Lowpass Frequency = 100", "Blackbox", "Blackbox Device = SPIFLASH",
                "Other", "mixer_weights = 1,1,1,1"), rows());
    }

    @Test
    public void getOpensTheDialogForTheListRangeOrArrayOfTheRequestedSetting() {
        receive(DUMP);

        // The current value MPU6050 is at index 2 of the allowed values, so it starts selected.
        // Choosing index 1 sends NONE.
        MaterialDialog dialog = get(1, "get acc_hardware\r\nacc_hardware = MPU6050\r\nAllowed values: AUTO, NONE, MPU6050\r\n\r\n# ");
        assertEquals("get acc_hardware\n", service.sent.get(1));
        assertEquals(Arrays.<CharSequence>asList("AUTO", "NONE", "MPU6050"), dialog.getItems());
        assertEquals(2, dialog.getSelectedIndex());
        dialog.setSelectedIndex(1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("set acc_hardware = NONE\n", service.sent.get(2));

        // Only the line naming the setting itself counts, with the next line that has a colon.
        dialog = get(6, "get gyro_lowpass\r\ngyro_lowpass_type = PT1\r\nAllowed values: PT1, BIQUAD\r\n\r\n"
                + "gyro_lowpass_hz = 90\r\n\r\nAllowed range: 10 - 16000\r\n\r\n# ");
        assertNull(dialog.getItems());
        String content = dialog.getContentView().getText().toString();
        // A range gives a text field instead of items; the content combines the current value with
        // the range line.
        assertTrue(content, content.contains("Current value: 90\nAllowed values: 10 - 16000"));
        // A value outside the range cannot be typed.
        dialog.getInputEditText().setText("");
        dialog.getInputEditText().append("2");
        dialog.getInputEditText().append("0");
        dialog.getInputEditText().append("000");
        assertEquals("20", dialog.getInputEditText().getText().toString());

        // An array setting has no allowed values. Its field is filled with the current value, and
        // the content shows only that value.
        dialog = get(10, "mixer_weights = 1,1,1,1\r\nArray length: 4\r\n\r\n# ");
        assertNull(dialog.getItems());
        assertEquals("1,1,1,1", dialog.getInputEditText().getText().toString());
        content = dialog.getContentView().getText().toString();
        assertEquals("Current value: 1,1,1,1", content);

        // A reply for another setting opens nothing; one without a known allowed-values line opens a text field.
        assertSame(dialog, get(1, "gyro_lowpass_hz = 100\r\nAllowed range: 10 - 16000\r\n\r\n# "));
        // A reply with no allowed-values line falls back to a text field filled with the current
        // value.
        dialog = get(8, "blackbox_device = SPIFLASH\r\n\r\n# ");
        assertEquals("SPIFLASH", dialog.getInputEditText().getText().toString());
    }

    @Test
    public void setReplyIsSuccessOnlyWhenItRepeatsTheRequestedValue() {
        receive(DUMP);
        // The range here starts at 0, so the values typed below pass the input filter.
        MaterialDialog dialog = get(6, "gyro_lowpass_hz = 100\r\nAllowed range: 0 - 16000\r\n\r\n# ");

        dialog.getInputEditText().setText("200");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("set gyro_lowpass_hz = 200\n", service.sent.get(service.sent.size() - 1));
        // The board echoed the command but reports 150 instead of 200. That counts as a failure,
        // and the row keeps 100.
        receive("set gyro_lowpass_hz = 200\r\ngyro_lowpass_hz set to 150\r\n\r\n# ");
        assertEquals("Setting Gyro Soft Lowpass Frequency failed", lastSnackbar());
        assertEquals("Gyro Soft Lowpass Frequency = 100", text(row(list, 6)));

        dialog.getInputEditText().setText("300");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // An "Invalid value" line gives its own message instead of the generic failure.
        receive("set gyro_lowpass_hz = 300\r\nInvalid value\r\n\r\n# ");
        assertEquals("Invalid value for Gyro Soft Lowpass Frequency", lastSnackbar());

        dialog.getInputEditText().setText("250");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The reply is split across two pieces and is handled only once the prompt arrives.
        // Success updates the row to 250.
        receive("set gyro_lowpass_hz = 250\r\n", "gyro_lowpass_hz set to 250\r\n\r\n# ");
        assertEquals("Gyro Soft Lowpass Frequency set", lastSnackbar());
        assertEquals("Gyro Soft Lowpass Frequency = 250", text(row(list, 6)));
    }
}
