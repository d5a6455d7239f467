/*
 * Lists the tunes saved for the connected flight controller and lets the user save, apply or
 * delete them. updateUI finds the stored FC row by the board's chip identifier and rebinds the
 * list. It runs on resume and on each tune or serial-data event received while the fragment is
 * started. Tapping a tune opens a bottom sheet that leads to doTuneApply or doTuneRemove, and the
 * save button leads through doTuneCreate to tuneCreate. Each database change posts a TuneEvent,
 * which refreshes the list through updateUI.
 */
package com.fennetec.pidflight.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.adapter.TuneAdapter;
import com.fennetec.pidflight.database.DaoSession;
import com.fennetec.pidflight.database.FC;
import com.fennetec.pidflight.database.FCDao;
import com.fennetec.pidflight.database.Tune;
import com.fennetec.pidflight.events.SerialEvent;
import com.fennetec.pidflight.events.TuneEvent;
import com.fennetec.pidflight.firmware.FirmwareType;
import com.fennetec.pidflight.firmware.common.AbstractFlightController;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetMenuDialog;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TuneFragment extends Fragment {
    public static final String TAG = TuneFragment.class.getSimpleName();
    /**
     * Bound to the platform's empty id. It is shown instead of the list when there is no FC row or
     * the row has no tunes.
     */
    @BindView(android.R.id.empty)
    TextView mPlaceholder;
    @BindView(R.id.tuneRecyclerView)
    RecyclerView mTuneRecyclerView;
    @BindView(R.id.buttonSaveTune)
    FloatingActionButton mButtonSaveTune;
    /**
     * Set in onCreateView and used in onDestroyView to clear the three bound view fields.
     */
    private Unbinder unbinder;
    private TuneAdapter mTuneAdapter;

    /**
     * The fragment must be hosted as a child of a FlightControllerFragment, because this cast and
     * the one in getFc throw ClassCastException for any other parent.
     */
    private FlightControllerFragment getFlightControllerFragment() {
        return (FlightControllerFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tune, container, false);
        unbinder = ButterKnife.bind(this, view);

        mTuneRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The save button is shown and wired only in the full version; otherwise it keeps its
        // layout visibility and no click handler is set.
        if (PidFlightApplication.getInstance().isFullVersion()) {
            mButtonSaveTune.setVisibility(View.VISIBLE);
            mButtonSaveTune.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doTuneCreate();
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound views are null, so nothing may touch them until onCreateView binds
        // again.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is subscribed only between onStart and onStop, so events posted while it is
        // stopped are missed; onResume calls updateUI to catch up.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because updateUI touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTuneEvent(TuneEvent tuneEvent) {
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSerialEvent(SerialEvent serialEvent) {
        // Only SERIAL_DATA events trigger a refresh; other types are ignored.
        if (serialEvent.type == SerialEvent.SERIAL_DATA) {
            updateUI();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    /**
     * The returned controller supplies the firmware type and version, the chip identifier, the
     * board name and the tune data used below.
     */
    public AbstractFlightController getFc() {
        return ((FlightControllerFragment) getParentFragment()).getFc();
    }

    /**
     * Does nothing until the controller is initialised, so the list keeps whatever it last showed.
     * Otherwise it takes at most one FC row matching the chip identifier and builds a fresh
     * adapter on every call, so each serial data event rebuilds the list.
     */
    private void updateUI() {
        if (getFc().isInitialised()) {
            DaoSession daoSession =
                ((PidFlightApplication) getActivity().getApplication()).getDaoSession();
            FC fc = daoSession.getFCDao().queryBuilder()
                .where(FCDao.Properties.ChipIdentifier.eq(getFc().getChipIdentifier())).limit(1)
                .unique();

            // A missing row and an empty tune list both show the placeholder.
            if (fc == null || fc.getTunes().size() == 0) {
                toggleUI(false);
            } else {
                mTuneAdapter = new TuneAdapter(getActivity(), fc.getTunes(),
                    new TuneAdapter.OnItemClickListener() {
                        // Each row's callback receives its own tune, so the menu actions apply or
                        // delete exactly the row that was tapped.
                        @Override public void onItemClick(final Tune tune) {

                            final BottomSheetMenuDialog dialog =
                                new BottomSheetBuilder(getActivity(), R.style.AppTheme_BottomSheetDialog)
                                    .setMode(0)
                                    .setMenu(R.menu.tune)
                                    .setIconTintColorResource(R.color.colorHeaderPidflightBackground)
                                    .expandOnStart(true)
                                    .setItemClickListener(new BottomSheetItemClickListener() {
                                        @Override
                                        public void onBottomSheetItemClick(MenuItem item) {
                                            switch (item.getItemId()) {
                                                case R.id.action_tune_apply:
                                                    // false makes doTuneApply compare firmware before
                                                    // asking to apply.
                                                    doTuneApply(tune, false);
                                                    break;
                                                case R.id.action_tune_delete:
                                                    doTuneRemove(tune);
                                                    break;
                                            }
                                        }
                                    }).createDialog();

                            dialog.show();
                        }
                    });
                mTuneRecyclerView.setAdapter(mTuneAdapter);

                toggleUI(true);
            }
        }
    }

    /**
     * When skipVersionCheck is false and the tune's firmware type or version differs from the
     * board's, a conflict dialog is shown whose OK calls this method again with true. That second
     * call, or a first call with matching firmware, shows the yes/no confirmation that sends the
     * tune.
     */
    private void doTuneApply(final Tune tune, boolean skipVersionCheck) {
        if (!skipVersionCheck && (!getFc().getFirmwareVersion().equals(tune.getFirmwareVersion()) || !getFc().getFirmwareType().equals(tune.getFirmwareType()))) {
            // Each side is formatted as the firmware type name, a space, then the version. The
            // tune's text fills the message's first placeholder and the board's text fills the
            // second.
            String fcFirmware = FirmwareType.getFirmwareTypeName(getFc().getFirmwareType()) + " " + getFc().getFirmwareVersion();
            String tuneFirmware = FirmwareType.getFirmwareTypeName(tune.getFirmwareType()) + " " + tune.getFirmwareVersion();

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_tune_apply_conflict_title)
                    .content(getString(R.string.dialog_tune_apply_conflict_description,
                            tuneFirmware,
                            fcFirmware)
                    )
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            doTuneApply(tune, true);
                        }
                    })
                    .show();
        } else {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_tune_apply_title)
                    .content(R.string.dialog_tune_apply_description)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            try {
                                // The tune is stored as JSON text. If parsing or applying it
                                // fails, nothing is sent, and no snackbar or event follows.
                                getFc().setTuneData(new JSONObject(tune.getTune()));
                                Snackbar.make(getView(),
                                        getString(R.string.tune_apply, tune.getName()),
                                        Snackbar.LENGTH_SHORT
                                ).show();
                                // Posting TUNE_APPLY with the tune id notifies subscribers,
                                // including this fragment's onTuneEvent.
                                EventBus.getDefault()
                                        .post(new TuneEvent(TuneEvent.TUNE_APPLY, tune.getId()));
                            } catch (JSONException e) {
                                // json error
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Asks for confirmation before deleting; choosing no leaves the database unchanged.
     */
    private void doTuneRemove(final Tune tune) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_tune_remove_title)
                .content(R.string.dialog_tune_remove_description)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        DaoSession daoSession = ((PidFlightApplication) getActivity()
                                .getApplication())
                                .getDaoSession();
                        daoSession.getTuneDao().delete(tune);
                        // Clears the session's cached entities, so the next FC lookup reloads its
                        // tune list instead of reusing the old one.
                        daoSession.clear();
                        Snackbar.make(getView(),
                                getString(R.string.tune_remove, tune.getName()),
                                Snackbar.LENGTH_SHORT
                        ).show();
                        // tune.getId() still holds the deleted row's key, so subscribers can tell
                        // which tune was removed.
                        EventBus.getDefault()
                                .post(new TuneEvent(TuneEvent.TUNE_DELETE, tune.getId()));
                    }
                })
                .show();
    }

    /**
     * Does nothing unless the parent reports the controller as supported. The name dialog is
     * prefilled with the current date and time in the short locale format and accepts 2 to 30
     * characters.
     */
    protected void doTuneCreate() {
        if (getFlightControllerFragment().isFlightControllerSupported()) {
            DateFormat dateFormat =
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            Date currentDate = Calendar.getInstance().getTime();
            String defaultValue = dateFormat.format(currentDate);

            new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_tune_create_title)
                .content(R.string.dialog_tune_create_description)
                .negativeText(R.string.cancel)
                .inputRangeRes(2, 30, R.color.colorPrimary)
                .input(null, defaultValue, new MaterialDialog.InputCallback() {
                    @Override public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Runs only when the user confirms the input; cancel skips it.
                        tuneCreate(input.toString());
                    }
                })
                .show();
        }
    }

    /**
     * Stores the board's current tune data as JSON text together with its firmware type and
     * version, which doTuneApply later compares against the board. The FC row is created on the
     * first save for a chip identifier and reused afterwards.
     */
    protected void tuneCreate(String name) {
        getFc().getTuneData();
        DaoSession daoSession = PidFlightApplication.getInstance().getDaoSession();

        FCDao fcDao = daoSession.getFCDao();
        FC fc = fcDao.queryBuilder()
            .where(FCDao.Properties.ChipIdentifier.eq(getFc().getChipIdentifier()))
            .limit(1).unique();

        Date currentDate = Calendar.getInstance().getTime();
        // For the first tune of a board, a new FC row is inserted with the chip identifier, the
        // board name and the same timestamp the tune gets.
        if (fc == null) {
            fc = new FC();
            fc.setChipIdentifier(getFc().getChipIdentifier());
            fc.setBoardName(getFc().getBoardName());
            fc.setDateCreated(currentDate);
            fcDao.insert(fc);
        }

        Tune tune = new Tune();
        tune.setName(name);
        tune.setTune(getFc().getTuneData().toString());
        tune.setFirmwareType(getFc().getFirmwareType());
        tune.setFirmwareVersion(getFc().getFirmwareVersion());
        tune.setDateCreated(currentDate);
        // Links the tune to the FC row, which has a key here whether it came from the query or
        // from the insert above.
        tune.setFc(fc);
        daoSession.getTuneDao().insert(tune);

        // Clears cached entities so that updateUI reloads the FC row and its tunes, including the
        // new one.
        daoSession.clear();

        // The insert has filled in the tune's id. TUNE_ADD makes onTuneEvent refresh the list.
        EventBus.getDefault().post(new TuneEvent(TuneEvent.TUNE_ADD, tune.getId()));
    }

    /**
     * Shows either the list or the placeholder, never both.
     */
    private void toggleUI(boolean show) {
        if (show) {
            mPlaceholder.setVisibility(View.GONE);
            mTuneRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mTuneRecyclerView.setVisibility(View.GONE);
            mPlaceholder.setVisibility(View.VISIBLE);
        }
    }
}
