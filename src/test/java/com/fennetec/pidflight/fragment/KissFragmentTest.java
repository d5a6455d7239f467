/*
 * Checks the KISS screen against a board from SampleBoards.kiss(): the values shown after
 * connecting, a write of one edited field with the read that follows it, and the notices for a
 * board that is not activated or has too old a firmware. Writes go through the options menu and a
 * confirmation dialog. Results are checked in the board's codes list and its raw settings bytes.
 */
package com.fennetec.pidflight.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.concurrent.Callable;

import flightcontroller.KissFlightController;
import flightcontroller.SampleBoards;

import static com.fennetec.pidflight.fragment.BetaflightFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The KISS screens from Connect with the stand-in board of SampleBoards.kiss(): version 108, activated,
 * PIDs and rates in big-endian thousandths (roll P 4500 is 4.5), serial number 1A 2B ... C5.
 */
@RunWith(RobolectricTestRunner.class)
public class KissFragmentTest {
    @Test
    public void connectShowsTheBoardAndWriteStoresAnEditedValueThenReadsItBack() {
        TestApp app = new TestApp();
        final KissFlightController board = SampleBoards.kiss();
        final KissFragment screen = app.connect(board, KissFragment.class);
        final View root = screen.getView();
        // Waits for the flightControllerSection, which turns visible only once the settings have
        // been read and shown.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return root.findViewById(R.id.flightControllerSection).getVisibility() == View.VISIBLE;
            }
        });
        // The version byte 108 is shown as 1.08.
        assertEquals("KISS 1.2 (1.08)", text(root, R.id.flightControllerVersion));
        assertEquals("S/N: 1A2B3C4D-5E6F7081-92A3B4C5 (activated)", text(root, R.id.flightControllerBoardName));
        // Values arrive in thousandths: roll P 4500 shows as 4.5 and roll I 35 as 0.035.
        assertEquals("4.5", text(root, R.id.pidRollP));
        assertEquals("8.0", text(root, R.id.pidYawP));
        assertEquals("0.035", text(root, R.id.pidRollI));
        assertEquals("0.05", text(root, R.id.pidYawI));
        assertEquals("10.0", text(root, R.id.pidPitchD));
        assertEquals("0.7", text(root, R.id.rcRateRoll));
        assertEquals("0.2", text(root, R.id.rateYaw));
        assertEquals("0.4", text(root, R.id.rateCurvePitch));

        ((TextView) root.findViewById(R.id.pidRollP)).setText("5.25");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_write));
        // Confirms the write dialog; without this tap nothing is sent.
        app.waitForDialog(null).getActionButton(DialogAction.POSITIVE).performClick();
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until code 16 is recorded after the first entry and a code 48 comes after
                // it, and the model is initialised again. Connecting alone records just 48, as the
                // not-activated test shows, so this means a read followed the write.
                int write = board.codes.indexOf(16);
                return write > 0 && board.codes.lastIndexOf(48) > write
                        && screen.getFc().isInitialised();
            }
        });
        // 5.25 in thousandths is 5250 = 0x1482, big-endian at offset 0; roll I stays 35
        assertEquals(0x14, board.settings[0]);
        // 0x82 is 130, which is out of byte range, so it is compared as the signed byte value.
        assertEquals((byte) 0x82, board.settings[1]);
        assertEquals(35, board.settings[7]);
        // The reloaded model and the field both show 5.25, so the screen was refreshed from the
        // board after the write.
        assertEquals(5.25f, screen.getFc().getSettings().getSetting().getRollP(), 0f);
        assertEquals("5.25", text(root, R.id.pidRollP));
        app.close();
    }

    @Test
    public void notActivatedBoardShowsTheNoticeAndWritesNothing() {
        TestApp app = new TestApp();
        KissFlightController board = SampleBoards.kiss();
        // Zeroing byte 102 makes the board read as not activated, which the dialog title below
        // confirms.
        board.settings[102] = 0;
        KissFragment screen = app.connect(board, KissFragment.class);
        MaterialDialog notice = app.waitForDialog(null);
        assertEquals("KISS activation", notice.getTitleView().getText().toString());
        notice.dismiss();

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_write));
        Dialog latest = app.waitForDialog(null);
        // A second, new dialog is raised by the write itself, not the one left over from
        // connecting.
        assertTrue(latest != notice);
        assertEquals("KISS activation", ((MaterialDialog) latest).getTitleView().getText().toString());
        ((MaterialDialog) latest).getActionButton(DialogAction.POSITIVE).performClick();
        app.idle();
        // Only the 48 from connecting is recorded, so confirming this dialog wrote nothing.
        assertEquals(Arrays.asList(48), board.codes);
        app.close();
    }

    @Test
    public void versionBelow100ShowsTheUnsupportedNotice() {
        TestApp app = new TestApp();
        KissFlightController board = SampleBoards.kiss();
        // Byte 92 holds the version; 99 is shown as 0.99, below the 1.00 minimum.
        board.settings[92] = 99;
        KissFragment screen = app.connect(board, KissFragment.class);
        MaterialDialog notice = app.waitForDialog(null);
        assertEquals("Unsupported firmware", notice.getTitleView().getText().toString());
        assertEquals("Firmware version 0.99 is not supported. Please update to version 1.00 or later.",
                notice.getContentView().getText().toString());
        // The settings section stays hidden for unsupported firmware.
        assertEquals(View.GONE, screen.getView().findViewById(R.id.flightControllerSection).getVisibility());
        app.close();
    }
}
