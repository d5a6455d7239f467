/*
 * Tests the RaceFlight screen, which uses text commands over MSP, and the RaceFlight One screen,
 * which uses HID, including its profiles and CLI. A write sends one set command per field in
 * FIELDS order, then save, then a dump that reads the values back. The tests wait on the board's
 * commands count together with the shown roll P value before comparing full lists. Edited values
 * and their formatting are checked in the commands the board received.
 */
package com.fennetec.pidflight.fragment;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import flightcontroller.MspFlightController;
import flightcontroller.RaceFlightOneFlightController;
import flightcontroller.SampleBoards;

import static com.fennetec.pidflight.fragment.CliTest.view;
import static com.fennetec.pidflight.fragment.CliTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The RaceFlight (MSP text link) and RaceFlight One (USB HID) screens through the stand-in boards,
 * from Connect.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceflightTest {
    /**
     * Order matches the order of the set commands a write sends, so shown() and the expected lists
     * line up index for index.
     */
    private static final int[] FIELDS = {R.id.pidRollP, R.id.pidRollI, R.id.pidRollD, R.id.pidPitchP, R.id.pidPitchI,
            R.id.pidPitchD, R.id.pidYawP, R.id.pidYawI, R.id.pidYawD, R.id.rateRoll, R.id.ratePitch, R.id.rateYaw,
            R.id.expoRoll, R.id.expoPitch, R.id.expoYaw, R.id.acroRoll, R.id.acroPitch, R.id.acroYaw};

    private static List<String> shown(TestApp app) {
        List<String> values = new ArrayList<>();
        for (int id : FIELDS) {
            values.add(((TextView) view(app, id)).getText().toString());
        }
        return values;
    }

    /** Waits until the values are shown and the command count reached. */
    private static void waitForValues(final TestApp app, final List<String> board, final int commands, final String rollP) {
        final View section = view(app, R.id.flightControllerSection);
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three must hold: enough commands were recorded, the section is on screen,
                // and roll P shows the expected text, so values from before the read-back are not
                // compared.
                return board.size() >= commands && section.isShown()
                        && ((TextView) view(app, R.id.pidRollP)).getText().toString().equals(rollP);
            }
        });
    }

    private static void write(TestApp app, FlightControllerFragment screen) {
        // The write menu item opens a confirmation dialog, and confirming it starts the sending.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_write));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void raceflightShowsTheDumpAndWritesWithSetCommandsAndSave() {
        TestApp app = new TestApp();
        MspFlightController board = SampleBoards.raceflight();
        RaceflightFragment screen = app.connect(board, RaceflightFragment.class);
        // One command, the first dump, is enough for the first values to be shown.
        waitForValues(app, board.commands, 1, "4.5");
        assertEquals(Arrays.asList("4.5", "0.04", "0.02", "4.6", "0.05", "0.021", "7.0", "0.06", "0.0",
                "400.0", "400.0", "350.0", "50.0", "50.0", "40.0", "140.0", "140.0", "120.0"), shown(app));

        ((EditText) view(app, R.id.pidRollP)).setText("5,25");
        ((EditText) view(app, R.id.rateYaw)).setText("360");
        // The comma in 5,25 is accepted as a decimal separator and sent as 5.25, and the yaw rate
        // 360 is sent as 360.0.
        write(app, screen);
        // the 18 set commands in the model's order, save, then the read-back's dump
        waitForValues(app, board.commands, 21, "5.25");
        assertEquals(Arrays.asList("dump", "set frkp=5.25", "set frki=0.04", "set frkd=0.02", "set fpkp=4.6",
                "set fpki=0.05", "set fpkd=0.021", "set fykp=7.0", "set fyki=0.06", "set fykd=0.0", "set frrate=400.0",
                "set fprate=400.0", "set fyrate=360.0", "set frexpo=50.0", "set fpexpo=50.0", "set fyexpo=40.0",
                "set fracrop=140.0", "set fpacrop=140.0", "set fyacrop=120.0", "save", "dump"), board.commands);
        assertEquals("360.0", ((TextView) view(app, R.id.rateYaw)).getText().toString());
        app.close();
    }

    private static void switchProfile(TestApp app, int button) {
        // Confirming the profile button's dialog switches the profile; idle lets the new values be
        // shown.
        app.dialogOf(view(app, button)).getActionButton(DialogAction.POSITIVE).performClick();
        app.idle();
    }

    @Test
    public void raceflightOneShowsProfilesAndWritesTheActiveOneWithSave() {
        TestApp app = new TestApp();
        RaceFlightOneFlightController board = SampleBoards.raceflightOne();
        RaceflightOneFragment screen = app.connect(board, RaceflightOneFragment.class);
        // Roll P of profile 1 is 110.
        waitForValues(app, board.commands, 1, "110");
        assertEquals(Arrays.asList("110", "900", "1000", "120", "950", "1050", "150", "850", "0",
                "400", "400", "300", "50", "50", "40", "120", "120", "100"), shown(app));
        assertEquals("RaceFlight One 1.1.0", ((TextView) view(app, R.id.flightControllerVersion)).getText().toString());
        assertEquals("Board: REVOLT", ((TextView) view(app, R.id.flightControllerBoardName)).getText().toString());

        // each value of profile 2 is one more than in profile 1
        switchProfile(app, R.id.profile2);
        // Waits for the snackbar, which means the switch has finished before the fields are read.
        app.snackbar("Switched to PROFILE2");
        assertEquals(Arrays.asList("111", "901", "1001", "121", "951", "1051", "151", "851", "1",
                "401", "401", "301", "51", "51", "41", "121", "121", "101"), shown(app));

        ((EditText) view(app, R.id.pidRollP)).setText("115");
        write(app, screen);
        // Waiting for 110 and not 115 is needed because the read-back shows profile 1.
        waitForValues(app, board.commands, 21, "110");
        // Every set name ends in 2 for the active profile; PIDs are sent as integers and rates,
        // expo and acro as decimals, and unedited fields keep their profile 2 values.
        assertEquals(Arrays.asList("dump all", "set roll_kp2=115", "set roll_ki2=901", "set roll_kd2=1001",
                "set pitch_kp2=121", "set pitch_ki2=951", "set pitch_kd2=1051", "set yaw_kp2=151", "set yaw_ki2=851",
                "set yaw_kd2=1", "set roll_rate2=401.0", "set pitch_rate2=401.0", "set yaw_rate2=301.0",
                "set roll_expo2=51.0", "set pitch_expo2=51.0", "set yaw_expo2=41.0", "set roll_acrop2=121.0",
                "set pitch_acrop2=121.0", "set yaw_acrop2=101.0", "save", "dump all"), board.commands);
        // the read-back starts again from profile 1; profile 2 holds the written value
        switchProfile(app, R.id.profile2);
        // Switching back shows the written 115 read from the board.
        assertEquals("115", ((TextView) view(app, R.id.pidRollP)).getText().toString());
        app.close();
    }

    @Test
    public void raceflightOneCliSendsCommandsSavesAndExits() {
        TestApp app = new TestApp();
        // Without the full version, tab 1 would show the premium page in place of the CLI entry.
        PidFlightApplication.getInstance().setFullVersion(true);
        RaceFlightOneFlightController board = SampleBoards.raceflightOne();
        app.connect(board, RaceflightOneFragment.class);
        ((TabLayout) view(app, R.id.tabs)).getTabAt(1).select();
        view(app, R.id.cliEnter).performClick();
        app.waitForScreen(RaceflightOneCliFragment.class);

        EditText command = view(app, R.id.cliCommand);
        command.setText("version");
        command.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TextView log = view(app, R.id.cliLog);
        // RaceFlight One answers each command with a line that starts with #, followed by a blank
        // line.
        waitForText(app, log, "#vr NAME:RaceFlight One;VERSION:1.1.0;CONFIG:1\n\n");

        // Save sends save and stays in the CLI; Exit leaves it and disconnects
        app.dialogOf(view(app, R.id.cliExit)).getActionButton(DialogAction.NEUTRAL).performClick();
        // The save reply must arrive while the CLI screen is still open.
        waitForText(app, log, "#ms settings saved\n\n");
        app.dialogOf(view(app, R.id.cliExit)).getActionButton(DialogAction.POSITIVE).performClick();
        app.waitForScreen(PlaceholderFragment.class);
        assertFalse(app.usbService.isCliModeActive());
        assertFalse(app.usbService.isUsbConnected());
        // Exit adds no command text: the list has only the first dump, the typed version and save.
        assertEquals(Arrays.asList("dump all", "version", "save"), board.commands);
        app.close();
    }
}
