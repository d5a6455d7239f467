/*
 * Tests connecting from the main screen. It covers the case with nothing plugged in, choosing the
 * protocol and screen for Betaflight, KISS and RaceFlight One boards, disconnecting after a
 * prompt, and a protocol chosen in the preferences with detection off. The results are read from
 * the USB service flags, the shown screen and the board's records.
 */
package com.fennetec.pidflight.serial;

import android.support.v4.app.Fragment;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.TestApp;
import com.fennetec.pidflight.fragment.BetaflightFragment;
import com.fennetec.pidflight.fragment.KissFragment;
import com.fennetec.pidflight.fragment.PlaceholderFragment;
import com.fennetec.pidflight.fragment.RaceflightOneFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import flightcontroller.FlightController;
import flightcontroller.MspFlightController;
import flightcontroller.SampleBoards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Each test creates its own TestApp and closes it at the end, apart from the protocol loop, which
 * reuses one.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Test
    public void connectWithNothingPluggedInShowsTheSnackbar() {
        TestApp app = new TestApp();
        View connect = app.activity.findViewById(R.id.connect);
        connect.performClick();
        app.idle();
        // The message is looked up by text anywhere in the window, and the Connect button must
        // stay enabled for another try.
        assertNotNull(TestApp.find(app.activity.getWindow().getDecorView(), app.activity.getString(R.string.connect_no_flight_controller)));
        assertTrue(connect.isEnabled());
        assertTrue(app.screen() instanceof PlaceholderFragment);
        app.close();
    }

    @Test
    public void eachProtocolOpensItsScreen() {
        FlightController[] boards = {SampleBoards.betaflight(), SampleBoards.kiss(), SampleBoards.raceflightOne()};
        Class<?>[] screens = {BetaflightFragment.class, KissFragment.class, RaceflightOneFragment.class};
        TestApp app = new TestApp();
        // Boards and screens are paired by index; after each close the test waits for the main
        // screen, so the next connect starts from there.
        for (int i = 0; i < boards.length; i++) {
            app.connect(boards[i], screens[i].asSubclass(Fragment.class));
            // Exactly one protocol flag is true per board: MSP for index 0, KISS for 1, RaceFlight
            // One for 2.
            assertEquals(i == 0, app.usbService.isMspProtocol());
            assertEquals(i == 1, app.usbService.isKissProtocol());
            assertEquals(i == 2, app.usbService.isRaceFlightOneProtocol());
            app.close();
            app.waitForScreen(PlaceholderFragment.class);
        }
    }

    @Test
    public void disconnectAsksThenReturnsToTheMainScreen() {
        TestApp app = new TestApp();
        BetaflightFragment screen = app.connect(SampleBoards.betaflight(), BetaflightFragment.class);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_disconnect));
        app.idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Disconnect asks first; the USB link stays up until the dialog is confirmed.
        assertTrue(dialog.isShowing());
        assertTrue(app.usbService.isUsbConnected());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        app.waitForScreen(PlaceholderFragment.class);
        assertFalse(app.usbService.isUsbConnected());
        // After disconnecting, the Connect button is enabled again.
        assertTrue(app.activity.findViewById(R.id.connect).isEnabled());
        app.close();
    }

    @Test
    public void withDetectionOffTheChosenProtocolIsUsed() {
        // commit writes the preferences synchronously, before TestApp starts and reads them.
        PidFlightApplication.getInstance().getPreferences().edit()
                .putBoolean("serialProtocolDetection", false).putString("serialProtocol", "kiss").commit();
        TestApp app = new TestApp();
        MspFlightController board = SampleBoards.betaflight();
        // An MSP board would answer the detection request; the setting alone makes it KISS.
        app.connect(board, KissFragment.class);
        assertTrue(app.usbService.isKissProtocol());
        // An empty codes list shows no MSP request reached the board, so no detection was tried.
        assertTrue(board.codes.isEmpty());
        app.close();
    }
}
