/*
 * Checks saved tunes on a connected Betaflight board with the full version turned on. connect()
 * waits until the PID page is read, keeps its view, and opens the Tune page. The helpers then save
 * a named tune, read the stored tunes for the board's chip, and tap entries in a tune's action
 * sheet. The tests cover listing a saved tune, the firmware warning on apply, the values put back
 * on apply, deletion, and a tune from KISS firmware that must change nothing.
 */
package com.fennetec.pidflight.fragment;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.TestApp;
import com.fennetec.pidflight.database.DaoSession;
import com.fennetec.pidflight.database.FC;
import com.fennetec.pidflight.database.FCDao;
import com.fennetec.pidflight.database.Tune;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import flightcontroller.SampleBoards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Saved tunes with the full version set by test code, on the Betaflight stand-in (3.5.0, roll P
 * 40). Its MSP 160 UID words 0x00210039, 0x3436510f, 0x38393332 (little-endian) make the chip
 * identifier "210039" + "3436510f" + "38393332".
 */
@RunWith(RobolectricTestRunner.class)
public class TuneFragmentTest {
    /**
     * Must equal the chip identifier the app builds from the board, or stored() finds no FC row.
     */
    private static final String CHIP = "2100393436510f38393332";

    private TestApp app;
    private TuneFragment tunes;
    private View pidPage;

    /** Starts the app, sets paid, connects and opens the Tune tab once the board is read. */
    private void connect() {
        app = new TestApp();
        PidFlightApplication.getInstance().setFullVersion(true);
        BetaflightFragment screen = app.connect(SampleBoards.betaflight(), BetaflightFragment.class);
        ViewPager pager = screen.getView().findViewById(R.id.viewPager);
        final FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // The Tune tab is opened only after the PID page shows its section, so saved tunes hold
        // the board's read values.
        app.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItem(0).getView().findViewById(R.id.flightControllerSection).getVisibility() == View.VISIBLE;
            }
        });
        pidPage = adapter.getItem(0).getView();
        // Item 2 of the pager is the Tune page.
        pager.setCurrentItem(2);
        app.idle();
        tunes = (TuneFragment) adapter.getItem(2);
    }

    private MaterialDialog dialog() {
        // Idles first so a dialog opened by the last click is shown before the latest one is
        // fetched.
        app.idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void save(String name) {
        tunes.getView().findViewById(R.id.buttonSaveTune).performClick();
        // Save stays disabled for a 1-character name and for a 31-character name, and is enabled
        // for the given name.
        MaterialDialog dialog = dialog();
        View save = dialog.getActionButton(DialogAction.POSITIVE);
        dialog.getInputEditText().setText("x");
        assertFalse(save.isEnabled());
        dialog.getInputEditText().setText("1234567890123456789012345678901");
        assertFalse(save.isEnabled());
        dialog.getInputEditText().setText(name);
        assertTrue(save.isEnabled());
        save.performClick();
        app.idle();
    }

    private List<Tune> stored() {
        DaoSession session = PidFlightApplication.getInstance().getDaoSession();
        // unique() expects at most one FC row for the chip identifier.
        FC fc = session.getFCDao().queryBuilder().where(FCDao.Properties.ChipIdentifier.eq(CHIP)).unique();
        return fc.getTunes();
    }

    /** Taps the first listed tune and the sheet's item with the title. */
    private void sheet(int title) {
        RecyclerView list = tunes.getView().findViewById(R.id.tuneRecyclerView);
        // Measuring and laying out the list gives it child views; without this getChildAt(0) has
        // nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TestApp.find(sheet, app.activity.getString(title)).performClick();
    }

    @Test
    public void savedTuneIsListedForTheBoard() {
        connect();
        save("Race day");
        List<Tune> saved = stored();
        assertEquals(1, saved.size());
        assertEquals("Race day", saved.get(0).getName());
        assertEquals("betaflight", saved.get(0).getFirmwareType());
        assertEquals("3.5.0", saved.get(0).getFirmwareVersion());
        assertEquals("OMNIBUSF4", saved.get(0).getFc().getBoardName());
        RecyclerView list = tunes.getView().findViewById(R.id.tuneRecyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        app.close();
    }

    @Test
    public void applyAsksOnOtherFirmwareAndSetsTheValuesThenDeleteRemovesIt() {
        connect();
        save("Race day");
        // the listed tune, as saved by an older firmware
        Tune tune = stored().get(0);
        // Changing the stored version to 3.4.0, while the board runs 3.5.0, makes apply ask first.
        tune.setFirmwareVersion("3.4.0");
        PidFlightApplication.getInstance().getDaoSession().getTuneDao().update(tune);
        TextView rollP = pidPage.findViewById(R.id.pidRollP);
        // Roll P is changed to 55 so the apply can be seen bringing back the saved 40.
        rollP.setText("55");

        sheet(R.string.action_tune_apply);
        MaterialDialog conflict = dialog();
        assertEquals("This tune was saved with Betaflight 3.4.0, but the flight controller runs Betaflight 3.5.0. Apply it anyway?",
                conflict.getContentView().getText().toString());
        conflict.getActionButton(DialogAction.POSITIVE).performClick();
        // After the warning comes the normal apply confirmation, so two dialogs must be accepted.
        MaterialDialog apply = dialog();
        assertEquals(app.activity.getString(R.string.dialog_tune_apply_title), apply.getTitleView().getText().toString());
        apply.getActionButton(DialogAction.POSITIVE).performClick();
        app.idle();
        assertEquals("40", rollP.getText().toString());
        // The model is checked as well as the field, so the apply reached the FC model too.
        assertEquals(40, ((com.fennetec.pidflight.firmware.betaflight.models.FC) tunes.getFc()).getPid().getRollP());

        sheet(R.string.action_tune_delete);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        app.idle();
        assertEquals(0, stored().size());
        // With no tunes left, the list is hidden.
        assertEquals(View.GONE, tunes.getView().findViewById(R.id.tuneRecyclerView).getVisibility());
        app.close();
    }

    @Test
    public void aTuneFromAKissBoardIsNotHalfAppliedNorReportedAsApplied() {
        connect();
        save("Race day");
        Tune tune = stored().get(0);
        tune.setFirmwareType("kiss");
        // The stored tune is changed to a KISS type with decimal values in a different layout from
        // Betaflight's.
        tune.setTune("{\"pid\":{\"rollP\":4.5,\"pitchP\":4.5},\"rate\":{\"rcRateRoll\":0.7}}");
        PidFlightApplication.getInstance().getDaoSession().getTuneDao().update(tune);
        ((TextView) pidPage.findViewById(R.id.pidRollP)).setText("55");

        sheet(R.string.action_tune_apply);
        // The first dialog warns about the other firmware, and the second confirms the apply.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        app.idle();
        // Roll P still reads 55, as typed into the field, so no value from the KISS tune was
        // taken.
        assertEquals(55, ((com.fennetec.pidflight.firmware.betaflight.models.FC) tunes.getFc()).getPid().getRollP());
        // No snackbar may claim the tune was applied.
        for (TextView snackbar : app.snackbars()) {
            assertNotEquals("Tune Race day applied", snackbar.getText().toString());
        }
        app.close();
    }
}
