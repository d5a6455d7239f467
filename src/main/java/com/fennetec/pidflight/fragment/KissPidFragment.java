/*
 * Shows and edits the KISS PID, rate and curve values stored in the FC model owned by the parent
 * KissFragment. The fragment keeps no copy of its own: every read and write goes through getFc to
 * the parent's current model. It redraws on resume and on EventBus events while started: a tune
 * being applied, any serial reply, and the controller becoming ready. Each input field has a
 * watcher that parses its text as a float and writes it into the matching setting. Those values
 * are what the parent's doWrite later sends to the board.
 */
package com.fennetec.pidflight.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fennetec.pidflight.R;
import com.fennetec.pidflight.events.FlightControllerEvent;
import com.fennetec.pidflight.events.SerialEvent;
import com.fennetec.pidflight.events.TuneEvent;
import com.fennetec.pidflight.firmware.kiss.models.FC;
import com.fennetec.pidflight.firmware.kiss.models.SettingsModel;
import com.fennetec.pidflight.util.Sanitiser;
import com.fennetec.pidflight.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KissPidFragment extends Fragment {
    // TAG
    public static final String TAG = KissPidFragment.class.getSimpleName();

    // Version
    @BindView(R.id.flightControllerVersion) TextView mFlightControllerVersion;
    /**
     * Header views fill the logo header in portrait. They mirror the parent's header text for the
     * same model.
     */
    @BindView(R.id.flightControllerBoardName) TextView mFlightControllerBoardName;
    @BindView(R.id.pidControllerVersion) TextView mPidControllerVersion;

    // Layouts
    @BindView(R.id.logoHeader) LinearLayout mLogoHeader;
    /**
     * Made visible only once the parent reports the controller as supported, so the values stay
     * hidden until a compatible board has been read.
     */
    @BindView(R.id.flightControllerSection) LinearLayout mFlightControllerSection;

    // EditTexts
    @BindView(R.id.pidRollP) EditText mPidRollP;
    @BindView(R.id.pidRollI) EditText mPidRollI;
    @BindView(R.id.pidRollD) EditText mPidRollD;
    @BindView(R.id.pidPitchP) EditText mPidPitchP;
    @BindView(R.id.pidPitchI) EditText mPidPitchI;
    @BindView(R.id.pidPitchD) EditText mPidPitchD;
    @BindView(R.id.pidYawP) EditText mPidYawP;
    @BindView(R.id.pidYawI) EditText mPidYawI;
    @BindView(R.id.pidYawD) EditText mPidYawD;
    @BindView(R.id.rcRateRoll) EditText mRcRateRoll;
    @BindView(R.id.rcRatePitch) EditText mRcRatePitch;
    @BindView(R.id.rcRateYaw) EditText mRcRateYaw;
    @BindView(R.id.rateRoll) EditText mRateRoll;
    @BindView(R.id.ratePitch) EditText mRatePitch;
    @BindView(R.id.rateYaw) EditText mRateYaw;
    @BindView(R.id.rateCurveRoll) EditText mRateCurveRoll;
    @BindView(R.id.rateCurvePitch) EditText mRateCurvePitch;
    @BindView(R.id.rateCurveYaw) EditText mRateCurveYaw;

    private Unbinder unbinder;

    private KissFragment getFlightControllerFragment() {
        // This tab assumes KissFragment is its parent, as set up in setupTabs. Hosted anywhere
        // else, the cast throws ClassCastException.
        return (KissFragment) getParentFragment();
    }

    private FC getFc() {
        // Resolved on each call, so after the parent's doRead swaps in a new FC, later reads and
        // edits go to the new model.
        return getFlightControllerFragment().getFc();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kiss_pid, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Once for each new view, so the watchers don't pile up on every resume.
        initEditTextListeners();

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
        // Events are only received between onStart and onStop. Anything posted while stopped is
        // missed, which is why onResume redraws as well.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /* EventBus event handling */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTuneEvent(TuneEvent event) {
        // Only applied tunes cause a redraw. Other tune event types leave the fields as they are.
        if (event.type == TuneEvent.TUNE_APPLY) {
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSerialEvent(SerialEvent event) {
        // Posted by the parent after every non-null serial reply, and delivered here on the main
        // thread because of ThreadMode.MAIN.
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlightControllerEvent(FlightControllerEvent event) {
        if (event.type == FlightControllerEvent.READY) {
            updateUI();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches up on any changes made while unregistered, since registration ends in onStop.
        updateUI();
    }

    // Setup EditText specific settings
    private void initEditTextListeners() {
        // Accepts digits and a decimal point but no sign, so negative values cannot be typed. One
        // listener instance is shared by all eighteen fields.
        KeyListener tuningKeyListener = DigitsKeyListener.getInstance(false, true);

        // PIDs
        mPidPitchP.setKeyListener(tuningKeyListener);
        mPidPitchI.setKeyListener(tuningKeyListener);
        mPidPitchD.setKeyListener(tuningKeyListener);
        mPidRollP.setKeyListener(tuningKeyListener);
        mPidRollI.setKeyListener(tuningKeyListener);
        mPidRollD.setKeyListener(tuningKeyListener);
        mPidYawP.setKeyListener(tuningKeyListener);
        mPidYawI.setKeyListener(tuningKeyListener);
        mPidYawD.setKeyListener(tuningKeyListener);

        // Rates
        mRcRateRoll.setKeyListener(tuningKeyListener);
        mRcRatePitch.setKeyListener(tuningKeyListener);
        mRcRateYaw.setKeyListener(tuningKeyListener);
        mRateRoll.setKeyListener(tuningKeyListener);
        mRatePitch.setKeyListener(tuningKeyListener);
        mRateYaw.setKeyListener(tuningKeyListener);
        mRateCurveRoll.setKeyListener(tuningKeyListener);
        mRateCurvePitch.setKeyListener(tuningKeyListener);
        mRateCurveYaw.setKeyListener(tuningKeyListener);

        // PIDs
        mPidPitchP.addTextChangedListener(new TextWatcherWrapper(mPidPitchP));
        mPidPitchI.addTextChangedListener(new TextWatcherWrapper(mPidPitchI));
        mPidPitchD.addTextChangedListener(new TextWatcherWrapper(mPidPitchD));
        mPidRollP.addTextChangedListener(new TextWatcherWrapper(mPidRollP));
        mPidRollI.addTextChangedListener(new TextWatcherWrapper(mPidRollI));
        mPidRollD.addTextChangedListener(new TextWatcherWrapper(mPidRollD));
        mPidYawP.addTextChangedListener(new TextWatcherWrapper(mPidYawP));
        mPidYawI.addTextChangedListener(new TextWatcherWrapper(mPidYawI));
        mPidYawD.addTextChangedListener(new TextWatcherWrapper(mPidYawD));

        // Rates
        mRcRateRoll.addTextChangedListener(new TextWatcherWrapper(mRcRateRoll));
        mRcRatePitch.addTextChangedListener(new TextWatcherWrapper(mRcRatePitch));
        mRcRateYaw.addTextChangedListener(new TextWatcherWrapper(mRcRateYaw));
        mRateRoll.addTextChangedListener(new TextWatcherWrapper(mRateRoll));
        mRatePitch.addTextChangedListener(new TextWatcherWrapper(mRatePitch));
        mRateYaw.addTextChangedListener(new TextWatcherWrapper(mRateYaw));
        mRateCurveRoll.addTextChangedListener(new TextWatcherWrapper(mRateCurveRoll));
        mRateCurvePitch.addTextChangedListener(new TextWatcherWrapper(mRateCurvePitch));
        mRateCurveYaw.addTextChangedListener(new TextWatcherWrapper(mRateCurveYaw));
    }

    protected void updateUI() {
        // Does nothing until the parent's updateUI has accepted the firmware version. Each setText
        // below fires that field's watcher, which parses the shown text and writes it back into
        // the same setting. For example, a roll P of 0.05 is shown as "0.05" and stored again
        // through Sanitiser.floatValue.
        if (getFlightControllerFragment().isFlightControllerSupported()) {
            if (Util.isOrientationLandscape(getActivity())) {
                // Hide logo header in landscape
                mLogoHeader.setVisibility(View.GONE);
            } else {
                // Display logo header with flight controller info
                mLogoHeader.setBackgroundColor(getResources().getColor(R.color.colorHeaderKissBackground));
                mFlightControllerVersion.setText("KISS " + getFc().getSettings().getSetting().getFirmwareVersionName());
                mFlightControllerBoardName.setText("S/N: " + getFc().getSettings().getSetting().getSerialNumber() + (getFc().getSettings().getSetting().isActivated() ? " (activated)" : " (not activated)"));
                // KISS has no separate PID controller name here, so that line is hidden. The
                // parent also clears its own copy.
                mPidControllerVersion.setVisibility(View.GONE);
                // Restores a header hidden by an earlier landscape pass, such as after rotating
                // back to portrait.
                if (mLogoHeader.getVisibility() == View.GONE) {
                    mLogoHeader.setVisibility(View.VISIBLE);
                }
            }

            // PIDs
            mPidRollP.setText(String.valueOf(getFc().getSettings().getSetting().getRollP()));
            mPidRollI.setText(String.valueOf(getFc().getSettings().getSetting().getRollI()));
            mPidRollD.setText(String.valueOf(getFc().getSettings().getSetting().getRollD()));
            mPidPitchP.setText(String.valueOf(getFc().getSettings().getSetting().getPitchP()));
            mPidPitchI.setText(String.valueOf(getFc().getSettings().getSetting().getPitchI()));
            mPidPitchD.setText(String.valueOf(getFc().getSettings().getSetting().getPitchD()));
            mPidYawP.setText(String.valueOf(getFc().getSettings().getSetting().getYawP()));
            mPidYawI.setText(String.valueOf(getFc().getSettings().getSetting().getYawI()));
            mPidYawD.setText(String.valueOf(getFc().getSettings().getSetting().getYawD()));

            // Rates
            mRcRateRoll.setText(String.valueOf(getFc().getSettings().getSetting().getRcRate(SettingsModel.ROLL)));
            mRcRatePitch.setText(String.valueOf(getFc().getSettings().getSetting().getRcRate(SettingsModel.PITCH)));
            mRcRateYaw.setText(String.valueOf(getFc().getSettings().getSetting().getRcRate(SettingsModel.YAW)));
            // The mRate fields show the RPY expo values and the mRateCurve fields show the RPY
            // curve values, each indexed by the SettingsModel axis constants.
            mRateRoll.setText(String.valueOf(getFc().getSettings().getSetting().getRpyExpo(SettingsModel.ROLL)));
            mRatePitch.setText(String.valueOf(getFc().getSettings().getSetting().getRpyExpo(SettingsModel.PITCH)));
            mRateYaw.setText(String.valueOf(getFc().getSettings().getSetting().getRpyExpo(SettingsModel.YAW)));
            mRateCurveRoll.setText(String.valueOf(getFc().getSettings().getSetting().getRpyCurve(SettingsModel.ROLL)));
            mRateCurvePitch.setText(String.valueOf(getFc().getSettings().getSetting().getRpyCurve(SettingsModel.PITCH)));
            mRateCurveYaw.setText(String.valueOf(getFc().getSettings().getSetting().getRpyCurve(SettingsModel.YAW)));

            // The section first becomes visible here, after the values have been filled, so it
            // never shows empty fields.
            mFlightControllerSection.setVisibility(View.VISIBLE);
        }
    }

    // Class for handling EditText changes
    public class TextWatcherWrapper implements TextWatcher {
        /**
         * The field this watcher reports on. Its id chooses the branch in afterTextChanged.
         */
        private EditText mEditText;

        public TextWatcherWrapper(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // no-op
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // no-op
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every change, whether the user typed it or updateUI set it. The new value
            // goes straight into the live model, with nothing buffered and no separate save step.
            try {
                switch (mEditText.getId()) {
                    case R.id.pidRollP:
                        getFc().getSettings().getSetting().setRollP(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.pidRollI:
                        getFc().getSettings().getSetting().setRollI(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.pidRollD:
                        getFc().getSettings().getSetting().setRollD(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.pidPitchP:
                        getFc().getSettings().getSetting().setPitchP(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.pidPitchI:
                        getFc().getSettings().getSetting().setPitchI(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.pidPitchD:
                        getFc().getSettings().getSetting().setPitchD(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.pidYawP:
                        getFc().getSettings().getSetting().setYawP(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.pidYawI:
                        getFc().getSettings().getSetting().setYawI(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.pidYawD:
                        getFc().getSettings().getSetting().setYawD(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    // Rate settings take an axis constant plus the value. The field read here is
                    // the same one this watcher was created for.
                    case R.id.rcRateRoll:
                        getFc().getSettings().getSetting().setRcRate(SettingsModel.ROLL, Sanitiser.floatValue(mRcRateRoll.getText().toString()));
                        break;
                    case R.id.rcRatePitch:
                        getFc().getSettings().getSetting().setRcRate(SettingsModel.PITCH, Sanitiser.floatValue(mRcRatePitch.getText().toString()));
                        break;
                    case R.id.rcRateYaw:
                        getFc().getSettings().getSetting().setRcRate(SettingsModel.YAW, Sanitiser.floatValue(mRcRateYaw.getText().toString()));
                        break;
                    case R.id.rateRoll:
                        getFc().getSettings().getSetting().setRpyExpo(SettingsModel.ROLL, Sanitiser.floatValue(mRateRoll.getText().toString()));
                        break;
                    case R.id.ratePitch:
                        getFc().getSettings().getSetting().setRpyExpo(SettingsModel.PITCH, Sanitiser.floatValue(mRatePitch.getText().toString()));
                        break;
                    case R.id.rateYaw:
                        getFc().getSettings().getSetting().setRpyExpo(SettingsModel.YAW, Sanitiser.floatValue(mRateYaw.getText().toString()));
                        break;
                    case R.id.rateCurveRoll:
                        getFc().getSettings().getSetting().setRpyCurve(SettingsModel.ROLL, Sanitiser.floatValue(mRateCurveRoll.getText().toString()));
                        break;
                    case R.id.rateCurvePitch:
                        getFc().getSettings().getSetting().setRpyCurve(SettingsModel.PITCH, Sanitiser.floatValue(mRateCurvePitch.getText().toString()));
                        break;
                    case R.id.rateCurveYaw:
                        getFc().getSettings().getSetting().setRpyCurve(SettingsModel.YAW, Sanitiser.floatValue(mRateCurveYaw.getText().toString()));
                        break;
                    default:
                        // Shows the field id and its raw text for an id that none of the cases
                        // above match.
                        Toast.makeText(getActivity(), mEditText.getId() + " not handled (value=" + mEditText.getText().toString() + ")", Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (NumberFormatException e) {
                // no-op
            }
        }
    }
}
