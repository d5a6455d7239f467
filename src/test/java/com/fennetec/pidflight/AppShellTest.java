/*
 * Drives the app under Robolectric through the flows a user sees: the intro on first start, the
 * changelog shown once, the menu leading to help and settings, the diagnostics report for a
 * plugged-in USB board, and the debug log file. The helpers start an activity, run the main
 * looper, and take the intent that the previous activity launched, so each step feeds the next.
 * Tests share the application singleton and Timber's static forest. For that reason the log test
 * removes file trees that earlier tests planted before it turns logging on.
 */
package com.fennetec.pidflight;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fennetec.pidflight.fragment.BetaflightFragment;
import com.fennetec.pidflight.fragment.ChangelogDialogFragment;
import com.fennetec.pidflight.serial.UsbService;
import com.fennetec.pidflight.util.FileLoggingTree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import flightcontroller.FlightController;
import flightcontroller.SampleBoards;
import timber.log.Timber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    private static final String DEVICE_INTERFACE = "        Interface class: 10\n        Interface protocol: 0\n        Endpoint count: 2\n"
            + "                Endpoint index: 0\n                Attributes: 2\n                Direction: 128\n                Number: 1\n"
            + "                Interval: 0\n                Packet size: 1\n                Type: 2\n"
            + "                Endpoint index: 1\n                Attributes: 2\n                Direction: 0\n                Number: 1\n"
            + "                Interval: 0\n                Packet size: 64\n                Type: 2\n";

    @Test
    public void firstStartShowsIntroUntilDone() {
        // With the first run not completed, MainActivity finishes at once and launches the intro;
        // next checks that launch and returns its intent.
        MainActivity first = start(MainActivity.class, null);
        assertTrue(first.isFinishing());
        PidFlightIntro pidFlightIntro = start(PidFlightIntro.class, next(first, PidFlightIntro.class));
        // The intro pager is put at page index 5 before done is pressed.
        pidFlightIntro.getPager().setCurrentItem(5);
        pidFlightIntro.findViewById(R.id.done).performClick();
        assertFalse(PidFlightApplication.getInstance().isFirstRun());
        // After done, the intro launches MainActivity, which now stays open and shows the connect
        // button.
        MainActivity afterIntro = start(MainActivity.class, next(pidFlightIntro, MainActivity.class));
        assertFalse(afterIntro.isFinishing());
        assertTrue(afterIntro.findViewById(R.id.connect).isShown());
        // A fresh start with no intent must neither finish nor launch anything, because completing
        // the intro recorded the first run.
        MainActivity next = start(MainActivity.class, null);
        assertFalse(next.isFinishing());
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void changelogShowsOnce() {
        // Marks the intro done but not the changelog, so this first start opens the changelog
        // dialog.
        PidFlightApplication.getInstance().firstRunCompleted();
        MainActivity first = start(MainActivity.class, null);
        ChangelogDialogFragment changelog = (ChangelogDialogFragment) first.getSupportFragmentManager().findFragmentByTag("changelog");
        MaterialDialog dialog = (MaterialDialog) changelog.getDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getContentView().getText().toString().startsWith("Version 2.2.8\n"));

        // The second start has no changelog fragment, which shows that the first showing was
        // remembered.
        MainActivity next = start(MainActivity.class, null);
        assertNull(next.getSupportFragmentManager().findFragmentByTag("changelog"));
    }

    @Test
    public void menuOpensHelpAndSettingsWhoseChangeDiagnosticsReports() {
        TestApp app = new TestApp();
        app.activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        HelpActivity help = start(HelpActivity.class, next(app.activity, HelpActivity.class));
        assertTrue(help.findViewById(R.id.helpText).isShown());

        app.activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        SettingsActivity settings = start(SettingsActivity.class, next(app.activity, SettingsActivity.class));
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settingsContainer);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // This click is the settings change the report must reflect: afterwards protocol detection
        // reads No.
        click(list, "serialProtocolDetection");
        // The diagnostics preference launches DiagnosticActivity, which is found as the next
        // intent started by the settings activity.
        click(list, "diagnostics");

        String report = report(start(DiagnosticActivity.class, next(settings, DiagnosticActivity.class)));
        assertTrue(report, report.contains("Baud rate: 115200\nProtocol detection: No\nSerial protocol: MSP\n"));
        app.close();
    }

    @Test
    public void diagnosticReportListsUsbDeviceRefreshesAndSends() {
        // plugIn returns the attached board, and its device name must appear in the report.
        FlightController board = SampleBoards.betaflight().plugIn();
        DiagnosticActivity diagnostics = start(DiagnosticActivity.class, null);
        String report = report(diagnostics);
        assertTrue(report, report.contains("USB devices detected: 1\n----\nModel: " + board.device.getDeviceName() + "\n"));
        assertTrue(report, report.contains("Vendor ID 1155\nProduct ID: 22336\nInterface count: 2\n        Interface index: 0\n"));
        assertTrue(report, report.contains("        Interface index: 1\n        Interface ID: 1\n" + DEVICE_INTERFACE));

        board.unplug();
        // Refresh runs after the unplug. Idling the main looper lets the posted rebuild and the
        // snackbar finish before the text is read.
        diagnostics.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        ShadowLooper.idleMainLooper();
        report = report(diagnostics);
        // The debug log section must open the report and appear only once, so refresh replaces the
        // text rather than appending to it.
        assertTrue(report, report.startsWith("Debug log: ") && report.indexOf("Debug log: ", 1) < 0);
        assertTrue(report, report.contains("USB devices detected: 0\n") && !report.contains("Interface"));
        assertNotNull(TestApp.find(diagnostics.findViewById(android.R.id.content), "Diagnostics refreshed"));

        // Send starts a chooser, and the report text becomes the body of the wrapped ACTION_SEND
        // intent.
        diagnostics.findViewById(R.id.diagnosticSend).performClick();
        Intent send = chosen(diagnostics);
        assertArrayEquals(new String[] {"support@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("PIDFLIGHT 2.2.8 - Diagnostic report", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(report, send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        // Nothing is attached here, unlike the log test below, where the log file goes out as the
        // stream.
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void debugLogRecordsConnectAndDiagnosticsReportsIt() throws Exception {
        final TestApp app = new TestApp();
        for (Timber.Tree tree : Timber.forest()) {
            // Timber's forest is static: the trees of the applications of earlier tests are still there.
            if (tree instanceof FileLoggingTree && ReflectionHelpers.getField(tree, "context") != PidFlightApplication.getInstance()) {
                // An old tree keeps its own context and preferences, so it is removed to leave
                // only this application's tree writing the log.
                Timber.uproot(tree);
            }
        }
        SharedPreferences preferences = PidFlightApplication.getInstance().getPreferences();
        // commit writes synchronously, and isLoggable reads the flag on every call, so logging is
        // on before connect starts.
        preferences.edit().putBoolean("debugEnableLog", true).commit();
        FlightController board = SampleBoards.betaflight();
        app.connect(board, BetaflightFragment.class);
        // Waits for the settings-read text, by which point the connect line has been logged.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestApp.find(app.activity.findViewById(android.R.id.content), app.activity.getString(R.string.settings_read)) != null;
            }
        });
        // Logging is turned off before close, so the disconnect is not written; the Disconnected
        // check below relies on this.
        preferences.edit().putBoolean("debugEnableLog", false).commit();
        app.close();

        File log = new File(app.activity.getExternalFilesDir(null), "pidflight.log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("UsbService: Connected to " + board.device.getDeviceName() + " (MSP)\n"));
        assertFalse(text, text.contains("Disconnected"));

        DiagnosticActivity diagnostics = start(DiagnosticActivity.class, null);
        // The size in Android's short form of what the file holds.
        String size = Formatter.formatShortFileSize(diagnostics, log.length());
        // The report header gives the log's full path and its short-form size, then a dashed
        // separator.
        assertTrue(report(diagnostics).startsWith("Debug log: " + log + "\nSize: " + size + "\n----\n"));
        diagnostics.findViewById(R.id.diagnosticSend).performClick();
        // With a log file present, send attaches it as a file URI.
        assertEquals(Uri.fromFile(log), chosen(diagnostics).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Starts an activity as Android does, with UsbService bound for MainActivity.
     */
    private static <T extends Activity> T start(Class<T> activity, Intent intent) {
        if (activity == MainActivity.class) {
            // MainActivity binds UsbService when it is created, so the service's binder must be
            // registered before the activity is built.
            TestApp.bind(Robolectric.setupService(UsbService.class));
        }
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        // Runs the work posted during setup, so callers assert on a settled screen.
        ShadowLooper.idleMainLooper();
        return started;
    }

    private static Intent next(Activity from, Class<? extends Activity> to) {
        // Takes the intent the activity started most recently; Robolectric removes it from the
        // queue, which is why a later call can return null. The test fails unless the intent
        // targets the expected class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void click(ListView list, String key) {
        // Walks the adapter items, each cast to Preference, and clicks the first one whose key
        // matches; an unknown key fails the test.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (key.equals(((Preference) list.getAdapter().getItem(position)).getKey())) {
                list.performItemClick(null, position, list.getAdapter().getItemId(position));
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private static String report(DiagnosticActivity diagnostics) {
        return ((TextView) diagnostics.findViewById(R.id.diagnosticOutput)).getText().toString();
    }

    private static Intent chosen(Activity activity) {
        // The send button starts a chooser that wraps an ACTION_SEND intent; both actions are
        // checked before the inner intent is returned.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }
}
