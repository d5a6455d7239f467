/*
 * Connects BetaflightFragment to a simulated MSP board from SampleBoards, with feed-forward and
 * rate payloads patched in, and checks what the screen shows and what it writes. Each test waits
 * for a complete read by polling until the fragment holds a new FC whose UID reply has arrived.
 * The write test edits two fields, confirms the dialog and checks the MSP codes and payloads the
 * board recorded, then the values read back. The last test reports a low API version and checks
 * for the notice and that no EEPROM write is sent.
 */
package com.fennetec.pidflight.fragment;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.TestApp;
import com.fennetec.pidflight.firmware.betaflight.models.FC;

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
import flightcontroller.SampleBoards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The sample Betaflight 3.5.0 board (API 1.40, OBF4, PID controller 1) with feed-forward roll 61,
 * pitch 62, yaw 63 and rates that differ by axis. MSP_RC_TUNING: RC rate 1.00, expo 0, roll 0.70,
 * pitch 0.60, yaw 0.50, TPA 0.10, throttle mid 0.50 and expo 0, TPA breakpoint 1650, yaw expo 0,
 * yaw RC rate 1.00, pitch RC rate 1.00 and expo 0. With super expo (always from API 1.20) full
 * stick gives 200 * rcRate / (1 - rate) deg/s: 667, 500, 400.
 */
@RunWith(RobolectricTestRunner.class)
public class BetaflightFragmentTest {
    /**
     * Bytes in the MSP_RC_TUNING order of the class comment, with rates in hundredths (70 is
     * 0.70). The little-endian pair 0x72, 0x06 is 0x0672 = 6 * 256 + 114 = 1650, the TPA
     * breakpoint.
     */
    private static final byte[] RATES = {100, 0, 70, 60, 50, 10, 50, 0, 0x72, 0x06, 0, 100, 100, 0};

    private MspFlightController board() {
        MspFlightController board = SampleBoards.betaflight();
        // Payloads are keyed by MSP code. In the code 94 (MSP_PID_ADVANCED) reply, bytes 32, 34
        // and 36 hold feed-forward roll, pitch and yaw, which the screen shows as 61, 62 and 63.
        byte[] pidAdvanced = board.payloads.get(94);
        pidAdvanced[32] = 61;
        pidAdvanced[34] = 62;
        pidAdvanced[36] = 63;
        // A copy is stored, so nothing done through the board can change RATES for the next test.
        board.payloads.put(111, RATES.clone());
        return board;
    }

    /** Waits until a read that replaced the previous model has got the last reply (MSP_UID). */
    private static void waitForRead(TestApp app, final BetaflightFragment screen, final FC previous) {
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                FC fc = screen.getFc();
                // Comparing with the previous model makes a re-read after a write wait for the new
                // FC instead of returning at once on the old one.
                return fc != null && fc != previous && fc.getUid().isMspInitialised();
            }
        });
    }

    /** The text of the TextView with the id under the root. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void connectShowsHeaderPidsAndRates() {
        TestApp app = new TestApp();
        // paid, set by test code after the billing stand-in answered unpaid: the curve needs it
        PidFlightApplication.getInstance().setFullVersion(true);
        BetaflightFragment screen = app.connect(board(), BetaflightFragment.class);
        waitForRead(app, screen, null);
        View view = screen.getView();

        assertEquals("Betaflight 3.5.0 (Nov 01 2018 10:00:00)", text(app.activity.getWindow().getDecorView(), R.id.headerFlightControllerName));
        assertEquals("PID controller: Betaflight", text(app.activity.getWindow().getDecorView(), R.id.headerPidControllerName));
        assertEquals("Board: OMNIBUSF4", text(app.activity.getWindow().getDecorView(), R.id.headerBoardName));

        int[] pidIds = {R.id.pidRollP, R.id.pidRollI, R.id.pidRollD, R.id.pidPitchP, R.id.pidPitchI, R.id.pidPitchD,
                R.id.pidYawP, R.id.pidYawI, R.id.pidYawD, R.id.feedForwardRoll, R.id.feedForwardPitch, R.id.feedForwardYaw,
                R.id.dynamicThrPid, R.id.dynamicThrBreakpoint};
        List<String> pids = new ArrayList<>();
        for (int id : pidIds) {
            pids.add(text(view, id));
        }
        // TPA 10 in hundredths shows as "0.10", and the breakpoint shows as 1650.
        assertEquals(Arrays.asList("40", "40", "30", "58", "50", "35", "70", "45", "0", "61", "62", "63", "0.10", "1650"), pids);
        assertEquals(View.VISIBLE, view.findViewById(R.id.feedForwardSection).getVisibility());

        ((TabLayout) view.findViewById(R.id.tabs)).getTabAt(1).select();
        // Idling lets the tab change finish, so the rate views are filled before they are read.
        app.idle();
        int[] rateIds = {R.id.rcRate, R.id.rcPitchRate, R.id.rcYawRate, R.id.rollRate, R.id.pitchRate, R.id.yawRate,
                R.id.rollDegressPerSecond, R.id.pitchDegressPerSecond, R.id.yawDegressPerSecond};
        List<String> rates = new ArrayList<>();
        for (int id : rateIds) {
            rates.add(text(view, id));
        }
        // Full-stick rates are 200 * 1.00 / (1 - 0.70) = 666.7, shown as 667; 200 / 0.40 = 500;
        // and 200 / 0.50 = 400.
        assertEquals(Arrays.asList("1.00", "1.00", "1.00", "0.70", "0.60", "0.50", "667 deg/s", "500 deg/s", "400 deg/s"), rates);
        app.close();
    }

    @Test
    public void writeSendsTheEditedValuesAndReadsThemBack() {
        TestApp app = new TestApp();
        MspFlightController board = board();
        BetaflightFragment screen = app.connect(board, BetaflightFragment.class);
        waitForRead(app, screen, null);
        View view = screen.getView();
        ((TextView) view.findViewById(R.id.pidRollP)).setText("45");
        ((TextView) view.findViewById(R.id.pitchRate)).setText("0.65");

        FC before = screen.getFc();
        // Only the codes recorded after this count are checked as the write.
        int sent = board.codes.size();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_write));
        app.idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitForRead(app, screen, before);

        // MSP_SET_PID, MSP_SET_RC_TUNING, MSP_SET_PID_ADVANCED (API 1.40), then MSP_EEPROM_WRITE
        List<Integer> written = board.codes.subList(sent, sent + 4);
        // The three set messages may come in any order, but the EEPROM write must come fourth.
        assertTrue(written.subList(0, 3).containsAll(Arrays.asList(202, 204, 95)));
        assertEquals(250, (int) written.get(3));
        byte[] pid = board.payloads.get(112);
        assertArrayEquals(new byte[] {45, 40, 30, 58, 50, 35, 70, 45, 0}, Arrays.copyOf(pid, 9));
        // Only the pitch rate byte changed: 0.65 is written as 65 in place of 60.
        assertArrayEquals(new byte[] {100, 0, 70, 65, 50, 10, 50, 0, 0x72, 0x06, 0, 100, 100, 0}, board.payloads.get(111));

        assertEquals("45", text(view, R.id.pidRollP));
        // Feed-forward values survive the write and read-back unchanged.
        assertEquals("61", text(view, R.id.feedForwardRoll));
        assertEquals("63", text(view, R.id.feedForwardYaw));
        assertEquals("0.65", text(view, R.id.pitchRate));
        assertEquals(45, screen.getFc().getPid().getRollP());
        app.close();
    }

    @Test
    public void apiBelowTheMinimumShowsTheNoticeAndBlocksWrite() {
        TestApp app = new TestApp();
        MspFlightController board = board();
        // The MSP_API_VERSION reply (code 1) reports API 1.2. That is below the minimum, so the
        // notice names 1.2.0 against 1.2.1.
        board.payloads.put(1, new byte[] {0, 1, 2});
        BetaflightFragment screen = app.connect(board, BetaflightFragment.class);
        waitForRead(app, screen, null);

        MaterialDialog notice = app.activity.mNotificationDialog;
        assertTrue(notice.isShowing());
        assertEquals(app.activity.getString(R.string.firmware_api_version_not_supported, "1.2.0", "1.2.1"), notice.getContentView().getText().toString());
        assertFalse(screen.isFlightControllerSupported());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_write));
        app.idle();
        // The write action opens no confirm dialog, and MSP_EEPROM_WRITE (250) is never sent.
        assertSame(notice, ShadowDialog.getLatestDialog());
        assertFalse(board.codes.contains(250));
        app.close();
    }
}
