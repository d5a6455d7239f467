package com.fennetec.pidflight.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.events.FlightControllerEvent;
import com.fennetec.pidflight.events.SerialEvent;
import com.fennetec.pidflight.firmware.raceflightone.models.FC;
import com.fennetec.pidflight.util.Sanitiser;
import com.fennetec.pidflight.util.Util;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RaceflightOnePidFragment extends Fragment {
    public static final String TAG = RaceflightOnePidFragment.class.getSimpleName();

    @BindView(R.id.flightControllerBoardName) TextView mFlightControllerBoardName;
    @BindView(R.id.flightControllerVersion) TextView mFlightControllerVersion;
    /**
     * Loading panel and field section. updateUI hides the first and shows the second only when the
     * parent reports a supported controller, so until then both keep whatever visibility they
     * already had.
     */
    @BindView(R.id.flightControllerLoading) LinearLayout mFlightControllerLoading;
    @BindView(R.id.flightControllerSection) ScrollView mFlightControllerSection;

    /**
     * PID settings (P,I,D only for roll, pitch and yaw)
     */
    @BindView(R.id.pidRollP) EditText mPidRollP;
    @BindView(R.id.pidRollI) EditText mPidRollI;
    @BindView(R.id.pidRollD) EditText mPidRollD;
    @BindView(R.id.pidPitchP) EditText mPidPitchP;
    @BindView(R.id.pidPitchI) EditText mPidPitchI;
    @BindView(R.id.pidPitchD) EditText mPidPitchD;
    @BindView(R.id.pidYawP) EditText mPidYawP;
    @BindView(R.id.pidYawI) EditText mPidYawI;
    @BindView(R.id.pidYawD) EditText mPidYawD;

    /**
     * Rates.
     */
    @BindView(R.id.rateRoll) EditText mRateRoll;
    @BindView(R.id.ratePitch) EditText mRatePitch;
    @BindView(R.id.rateYaw) EditText mRateYaw;

    /**
     * Expo.
     */
    @BindView(R.id.expoRoll) EditText mExpoRoll;
    @BindView(R.id.expoPitch) EditText mExpoPitch;
    @BindView(R.id.expoYaw) EditText mExpoYaw;

    /**
     * Acro.
     */
    @BindView(R.id.acroRoll) EditText mAcroRoll;
    @BindView(R.id.acroPitch) EditText mAcroPitch;
    @BindView(R.id.acroYaw) EditText mAcroYaw;

    /**
     * Buttons for profiles 1 to 3. profileOnClickListener maps each one to its profile number, and
     * toggleProfileButton highlights the one matching the active profile.
     */
    @BindView(R.id.profile1) Button profile1;
    @BindView(R.id.profile2) Button profile2;
    @BindView(R.id.profile3) Button profile3;

    @BindView(R.id.logoHeader) LinearLayout mLogoHeader;

    /**
     * Returned by ButterKnife.bind in onCreateView. Unbinding it in onDestroyView sets every bound
     * view field back to null, so the fields hold views only between those two calls.
     */
    private Unbinder unbinder;
    /**
     * True while updateUI fills the fields, so the watchers leave the model as it is.
     */
    private boolean isUpdatingUI;

    /**
     * The cast requires this fragment to be nested in a RaceflightOneFragment; any other parent
     * makes it throw ClassCastException.
     */
    private RaceflightOneFragment getFlightControllerFragment() {
        return (RaceflightOneFragment) getParentFragment();
    }

    /**
     * Goes through the parent on every call instead of caching, so each caller gets whatever FC
     * the parent returns at that moment.
     */
    public FC getFc() {
        return ((RaceflightOneFragment) getParentFragment()).getFc() ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_raceflightone_pid, container, false);
        // Binding must come first, because initEditTextListeners and the setOnClickListener calls
        // below use the bound fields.
        unbinder = ButterKnife.bind(this, view);

        // Each onCreateView inflates new EditTexts, so watchers and key listeners are attached
        // once per view instance and do not pile up.
        initEditTextListeners();

        profile1.setOnClickListener(profileOnClickListener);
        profile2.setOnClickListener(profileOnClickListener);
        profile3.setOnClickListener(profileOnClickListener);

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop pairs the two calls, so both @Subscribe
        // methods run only while the fragment is started, and always on the main thread where
        // views may be touched.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only READY events refresh the fields. All other flight controller events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlightControllerEvent(FlightControllerEvent event) {
        if (event.type == FlightControllerEvent.READY) {
            updateUI();
        }
    }

    /**
     * Any serial event, whatever its content, rewrites all fields from the model. For a PID field,
     * that replaces the typed text with what the watcher stored, which is only the whole-number
     * part.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSerialEvent(SerialEvent event) {
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are not delivered while the fragment is stopped, so resuming refreshes the fields
        // from the current model.
        updateUI();
    }

    /**
     * Maps each button id to profile number 1, 2 or 3; a click from any other view falls through
     * the switch and does nothing.
     */
    private final View.OnClickListener profileOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.profile1:
                    doProfileSwitch(1);
                    break;
                case R.id.profile2:
                    doProfileSwitch(2);
                    break;
                case R.id.profile3:
                    doProfileSwitch(3);
                    break;
            }
        }
    };

    /**
     * True only when the button id and profile number form one of the three pairs; an active
     * profile id outside 1 to 3 leaves all three buttons unselected.
     */
    private boolean isProfileButtonSelected(int viewId, int profileId) {
        return (viewId == R.id.profile1 && profileId == 1)
                || (viewId == R.id.profile2 && profileId == 2)
                || (viewId == R.id.profile3 && profileId == 3);
    }

    /**
     * The selected button gets the Raceflight header background with header-text coloring, and
     * unselected buttons get the two colors swapped.
     */
    private void toggleProfileButton(Button profile) {
        if (isProfileButtonSelected(profile.getId(), getFc().getActiveProfile().getId())) {
            profile.setBackgroundColor(getResources().getColor(R.color.colorHeaderRaceflightBackground));
            profile.setTextColor(getResources().getColor(R.color.colorHeaderText));
        } else {
            profile.setBackgroundColor(getResources().getColor(R.color.colorHeaderText));
            profile.setTextColor(getResources().getColor(R.color.colorHeaderRaceflightBackground));
        }
    }

    /**
     * Clicking the already active profile does nothing. Otherwise the switch happens only on the
     * positive button, and cancelling leaves the FC untouched.
     */
    private void doProfileSwitch(final int profileId) {
        if (profileId != getFc().getActiveProfile().getId()) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_profile_switch_title)
                    .content(R.string.dialog_profile_switch_description)
                    .positiveText(R.string.change)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The profile is set before updateUI so the refresh reads the newly
                            // active profile's tuning; the snackbar then names that profile's
                            // tuning.
                            getFc().setActiveProfileId(profileId);
                            updateUI();
                            Snackbar.make(getView(), "Switched to " + getFc().getActiveProfile().getPidTuning().getName(), Snackbar.LENGTH_SHORT).show();
                        }
                    })
                    .show();

        }
    }

    /**
     * One key listener instance is shared by all 18 fields, while each field gets its own watcher
     * that knows which EditText it serves.
     */
    private void initEditTextListeners() {
        // only allow unsigned decimal input
        final KeyListener tuningKeyListener = DigitsKeyListener.getInstance(false, true);
        mPidPitchP.setKeyListener(tuningKeyListener);
        mPidPitchI.setKeyListener(tuningKeyListener);
        mPidPitchD.setKeyListener(tuningKeyListener);
        mPidRollP.setKeyListener(tuningKeyListener);
        mPidRollI.setKeyListener(tuningKeyListener);
        mPidRollD.setKeyListener(tuningKeyListener);
        mPidYawP.setKeyListener(tuningKeyListener);
        mPidYawI.setKeyListener(tuningKeyListener);
        mPidYawD.setKeyListener(tuningKeyListener);
        mRateRoll.setKeyListener(tuningKeyListener);
        mRatePitch.setKeyListener(tuningKeyListener);
        mRateYaw.setKeyListener(tuningKeyListener);
        mExpoRoll.setKeyListener(tuningKeyListener);
        mExpoPitch.setKeyListener(tuningKeyListener);
        mExpoYaw.setKeyListener(tuningKeyListener);
        mAcroRoll.setKeyListener(tuningKeyListener);
        mAcroPitch.setKeyListener(tuningKeyListener);
        mAcroYaw.setKeyListener(tuningKeyListener);

        mPidPitchP.addTextChangedListener(new TextWatcherWrapper(mPidPitchP));
        mPidPitchI.addTextChangedListener(new TextWatcherWrapper(mPidPitchI));
        mPidPitchD.addTextChangedListener(new TextWatcherWrapper(mPidPitchD));
        mPidRollP.addTextChangedListener(new TextWatcherWrapper(mPidRollP));
        mPidRollI.addTextChangedListener(new TextWatcherWrapper(mPidRollI));
        mPidRollD.addTextChangedListener(new TextWatcherWrapper(mPidRollD));
        mPidYawP.addTextChangedListener(new TextWatcherWrapper(mPidYawP));
        mPidYawI.addTextChangedListener(new TextWatcherWrapper(mPidYawI));
        mPidYawD.addTextChangedListener(new TextWatcherWrapper(mPidYawD));
        mRateRoll.addTextChangedListener(new TextWatcherWrapper(mRateRoll));
        mRatePitch.addTextChangedListener(new TextWatcherWrapper(mRatePitch));
        mRateYaw.addTextChangedListener(new TextWatcherWrapper(mRateYaw));
        mExpoRoll.addTextChangedListener(new TextWatcherWrapper(mExpoRoll));
        mExpoPitch.addTextChangedListener(new TextWatcherWrapper(mExpoPitch));
        mExpoYaw.addTextChangedListener(new TextWatcherWrapper(mExpoYaw));
        mAcroRoll.addTextChangedListener(new TextWatcherWrapper(mAcroRoll));
        mAcroPitch.addTextChangedListener(new TextWatcherWrapper(mAcroPitch));
        mAcroYaw.addTextChangedListener(new TextWatcherWrapper(mAcroYaw));
    }

    /**
     * Does nothing unless the parent reports the controller as supported. The name/version line is
     * written only when both values are non-null, and the board line only when the board name is
     * non-null; otherwise the previous text stays.
     */
    protected void updateUI() {
        if(getFlightControllerFragment().isFlightControllerSupported()) {
            toggleProfileButton(profile1);
            toggleProfileButton(profile2);
            toggleProfileButton(profile3);
            mFlightControllerLoading.setVisibility(View.GONE);
            mFlightControllerSection.setVisibility(View.VISIBLE);

            if (getFc().getName() != null && getFc().getFirmwareVersion() != null) {
                mFlightControllerVersion.setText(getFc().getName() + " " + getFc().getFirmwareVersion());
            }
            if (getFc().getBoardName() != null) {
                mFlightControllerBoardName.setText("Board: " + getFc().getBoardName());
            }

            // Orientation is rechecked on every refresh, so the logo header hides in landscape and
            // reappears in portrait.
            if(Util.isOrientationLandscape(getActivity())) {
                mLogoHeader.setVisibility(View.GONE);
            } else {
                mLogoHeader.setVisibility(View.VISIBLE);
            }

            // Each setText also fires that field's TextWatcherWrapper, which skips it, so a rounded
            // value shown is not written back into the active profile.
            isUpdatingUI = true;
            // PID gains are shown with String.valueOf, while rate, expo and acro values go through
            // formatFloat and so show at most two decimals.
            mPidRollP.setText(String.valueOf(getFc().getActiveProfile().getPidTuning().getRollP()));
            mPidRollI.setText(String.valueOf(getFc().getActiveProfile().getPidTuning().getRollI()));
            mPidRollD.setText(String.valueOf(getFc().getActiveProfile().getPidTuning().getRollD()));
            mPidPitchP.setText(String.valueOf(getFc().getActiveProfile().getPidTuning().getPitchP()));
            mPidPitchI.setText(String.valueOf(getFc().getActiveProfile().getPidTuning().getPitchI()));
            mPidPitchD.setText(String.valueOf(getFc().getActiveProfile().getPidTuning().getPitchD()));
            mPidYawP.setText(String.valueOf(getFc().getActiveProfile().getPidTuning().getYawP()));
            mPidYawI.setText(String.valueOf(getFc().getActiveProfile().getPidTuning().getYawI()));
            mPidYawD.setText(String.valueOf(getFc().getActiveProfile().getPidTuning().getYawD()));
            mRateRoll.setText(formatFloat(getFc().getActiveProfile().getPidTuning().getRollRate()));
            mRatePitch.setText(formatFloat(getFc().getActiveProfile().getPidTuning().getPitchRate()));
            mRateYaw.setText(formatFloat(getFc().getActiveProfile().getPidTuning().getYawRate()));
            mExpoRoll.setText(formatFloat(getFc().getActiveProfile().getPidTuning().getRollExpo()));
            mExpoPitch.setText(formatFloat(getFc().getActiveProfile().getPidTuning().getPitchExpo()));
            mExpoYaw.setText(formatFloat(getFc().getActiveProfile().getPidTuning().getYawExpo()));
            mAcroRoll.setText(formatFloat(getFc().getActiveProfile().getPidTuning().getRollAcro()));
            mAcroPitch.setText(formatFloat(getFc().getActiveProfile().getPidTuning().getPitchAcro()));
            mAcroYaw.setText(formatFloat(getFc().getActiveProfile().getPidTuning().getYawAcro()));
            isUpdatingUI = false;
            mFlightControllerLoading.setVisibility(View.GONE);
            mFlightControllerSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats with at most two fraction digits and no trailing zeros, using DecimalFormat's
     * default half-even rounding and the default locale's symbols: 1.5f gives "1.5", 2.0f gives
     * "2" and 0.126f gives "0.13". In a locale with a decimal comma, the output contains a comma.
     */
    public static String formatFloat(float value) {
        return new DecimalFormat("#.##").format(value);
    }

    /**
     * Non-static inner class, so each instance reads the enclosing fragment's isUpdatingUI flag
     * and FC. It holds the one EditText it was created for and routes by that field's id.
     */
    public class TextWatcherWrapper implements TextWatcher {
        private EditText mEditText;

        public TextWatcherWrapper(EditText et)
        {
            mEditText = et;
        }

        /**
         * Part of the TextWatcher contract only; this callback and onTextChanged are empty, and
         * all work happens in afterTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        /**
         * Runs on every keystroke, so the model changes before the user has finished typing. The
         * setText calls of updateUI are skipped.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            if (isUpdatingUI) {
                return;
            }
            try
            {
                // Reads the field's current text, the same content as editable, and writes it into
                // whichever profile is active at that moment, so after a profile switch edits go
                // to the new profile.
                switch (mEditText.getId()) {
                    // Rate, expo and acro fields are parsed by Sanitiser.floatValue rather than
                    // truncated here.
                    case R.id.acroPitch:
                        getFc().getActiveProfile().getPidTuning().setPitchAcro(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.acroRoll:
                        getFc().getActiveProfile().getPidTuning().setRollAcro(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.acroYaw:
                        getFc().getActiveProfile().getPidTuning().setYawAcro(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.expoPitch:
                        getFc().getActiveProfile().getPidTuning().setPitchExpo(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.expoRoll:
                        getFc().getActiveProfile().getPidTuning().setRollExpo(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.expoYaw:
                        getFc().getActiveProfile().getPidTuning().setYawExpo(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    // PID gains are parsed with Float.valueOf and truncated by intValue, so "12.7"
                    // stores 12. An empty field or a lone "." throws NumberFormatException, and
                    // the model keeps its previous value.
                    case R.id.pidPitchD:
                        getFc().getActiveProfile().getPidTuning().setPitchD(Float.valueOf(mEditText.getText().toString()).intValue());
                        break;
                    case R.id.pidPitchI:
                        getFc().getActiveProfile().getPidTuning().setPitchI(Float.valueOf(mEditText.getText().toString()).intValue());
                        break;
                    case R.id.pidPitchP:
                        getFc().getActiveProfile().getPidTuning().setPitchP(Float.valueOf(mEditText.getText().toString()).intValue());
                        break;
                    case R.id.pidRollD:
                        getFc().getActiveProfile().getPidTuning().setRollD(Float.valueOf(mEditText.getText().toString()).intValue());
                        break;
                    case R.id.pidRollI:
                        getFc().getActiveProfile().getPidTuning().setRollI(Float.valueOf(mEditText.getText().toString()).intValue());
                        break;
                    case R.id.pidRollP:
                        getFc().getActiveProfile().getPidTuning().setRollP(Float.valueOf(mEditText.getText().toString()).intValue());
                        break;
                    case R.id.pidYawD:
                        getFc().getActiveProfile().getPidTuning().setYawD(Float.valueOf(mEditText.getText().toString()).intValue());
                        break;
                    case R.id.pidYawI:
                        getFc().getActiveProfile().getPidTuning().setYawI(Float.valueOf(mEditText.getText().toString()).intValue());
                        break;
                    case R.id.pidYawP:
                        getFc().getActiveProfile().getPidTuning().setYawP(Float.valueOf(mEditText.getText().toString()).intValue());
                        break;
                    case R.id.ratePitch:
                        getFc().getActiveProfile().getPidTuning().setPitchRate(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.rateRoll:
                        getFc().getActiveProfile().getPidTuning().setRollRate(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.rateYaw:
                        getFc().getActiveProfile().getPidTuning().setYawRate(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    // Reached only for a field whose id is not listed above; each of the 18 fields
                    // wired in initEditTextListeners has its own case.
                    default:
                        Toast.makeText(getActivity(), mEditText.getId() + " not handled (value=" + mEditText.getText().toString() + ")", Toast.LENGTH_SHORT).show();
                }
            }
            // incomplete or empty input is ignored
            catch (NumberFormatException ex) {}
        }
    }

    /**
     * Accepts a comma as the decimal separator by swapping it for a dot before parsing, so "1,5"
     * gives 1.5f. Empty or non-numeric text throws NumberFormatException.
     */
    protected float sanitiseFloat(String string) {
        return Float.parseFloat(string.replace(",", "."));
    }
}
