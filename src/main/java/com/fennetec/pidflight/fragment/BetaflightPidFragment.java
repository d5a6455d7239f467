/*
 * Shows a flight controller's PID, feed-forward and dynamic throttle settings in editable fields
 * and writes each edit back into the shared FC model that the parent fragment owns. Views are
 * bound in onCreateView, where one watcher per field is attached. updateUI then fills the fields
 * from the model on resume, when the controller reports ready, and when a tune is applied. Each
 * watcher parses its field's text after every change and calls the matching setter, so the model,
 * not this fragment, holds the values. The fragment listens on the default EventBus only between
 * onStart and onStop.
 */
package com.fennetec.pidflight.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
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
import com.fennetec.pidflight.events.TuneEvent;
import com.fennetec.pidflight.firmware.betaflight.models.FC;
import com.fennetec.pidflight.firmware.betaflight.models.RcTuning;
import com.fennetec.pidflight.util.Sanitiser;
import com.fennetec.pidflight.util.Util;
import com.github.zafarkhaja.semver.Version;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BetaflightPidFragment extends Fragment {

    public final static String TAG = BetaflightPidFragment.class.getSimpleName();

    /**
     * Header bar above the settings: hidden in landscape, and given a colour by firmware variant
     * in portrait.
     */
    @BindView(R.id.logoHeader)
    LinearLayout mLogoHeader;

    @BindView(R.id.flightControllerVersion)
    TextView mFlightControllerVersion;

    @BindView(R.id.flightControllerBoardName)
    TextView mFlightControllerBoardName;

    @BindView(R.id.pidControllerVersion)
    TextView mPidControllerVersion;

    @BindView(R.id.flightControllerSection)
    LinearLayout mFlightControllerSection;

    @BindView(R.id.pidPitchP) EditText mPidPitchP;
    @BindView(R.id.pidPitchI) EditText mPidPitchI;
    @BindView(R.id.pidPitchD) EditText mPidPitchD;

    @BindView(R.id.pidRollP) EditText mPidRollP;
    @BindView(R.id.pidRollI) EditText mPidRollI;
    @BindView(R.id.pidRollD) EditText mPidRollD;

    @BindView(R.id.pidYawP) EditText mPidYawP;
    @BindView(R.id.pidYawI) EditText mPidYawI;
    @BindView(R.id.pidYawD) EditText mPidYawD;

    /**
     * Left as the layout sets it unless updateUI finds a matching variant whose API version is
     * 1.40.0 or later.
     */
    @BindView(R.id.feedForwardSection)
    LinearLayout mFeedForwardSection;

    @BindView(R.id.feedForwardPitch) EditText mFeedForwardPitch;
    @BindView(R.id.feedForwardRoll) EditText mFeedForwardRoll;
    @BindView(R.id.feedForwardYaw) EditText mFeedForwardYaw;

    /**
     * The one decimal field: it is shown with two decimal places and parsed as a float, while
     * every other field is parsed as an int.
     */
    @BindView(R.id.dynamicThrPid) EditText mDynamicThrPid;

    @BindView(R.id.dynamicThrBreakpoint) EditText mDynamicThrBreakpoint;

    /**
     * Held from onCreateView to onDestroyView so the same bindings can be released; calling unbind
     * on it twice throws.
     */
    private Unbinder unbinder;

    /**
     * The cast assumes this fragment is nested in a BetaflightFragment; under any other parent it
     * throws ClassCastException.
     */
    private BetaflightFragment getFlightControllerFragment() {
        return (BetaflightFragment) getParentFragment();
    }

    /**
     * Looks the model up through the parent on each call, so reads and writes go to whichever FC
     * instance the parent holds at that moment.
     */
    private FC getFc() {
        return getFlightControllerFragment().getFc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_betaflight_pid, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Once for each new view, so the watchers don't pile up on every resume.
        this.initEditTextListeners();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound view fields to null. Events that touch them have already stopped, because
        // onStop unregisters before onDestroyView runs.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so the handlers below reach updateUI only while the fragment is
        // started and its views are bound.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivers on the UI thread, whichever thread posts the event, and updateUI needs that
     * because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlightControllerEvent(FlightControllerEvent event) {
        // Only READY refreshes the fields; every other controller event is ignored.
        if (event.type == FlightControllerEvent.READY) {
            this.updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTuneEvent(TuneEvent event) {
        // Reloads every field from the model when a tune is applied; other tune events are
        // ignored.
        if (event.type == TuneEvent.TUNE_APPLY) {
            this.updateUI();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Events posted while the fragment was stopped were never received, so the fields are
        // refreshed again whenever it comes back to the foreground.
        this.updateUI();
    }

    private void initEditTextListeners() {
        // Unsigned with a decimal point allowed: "0.75" can be typed, "-1" cannot. Only the two
        // dynamic throttle fields get this restriction, and the whole-number breakpoint takes no
        // decimal point.
        mDynamicThrPid.setKeyListener(DigitsKeyListener.getInstance(false, true));
        mDynamicThrBreakpoint.setKeyListener(DigitsKeyListener.getInstance(false, false));

        mPidPitchP.addTextChangedListener(new TextWatcherWrapper(mPidPitchP));
        mPidPitchI.addTextChangedListener(new TextWatcherWrapper(mPidPitchI));
        mPidPitchD.addTextChangedListener(new TextWatcherWrapper(mPidPitchD));

        mPidRollP.addTextChangedListener(new TextWatcherWrapper(mPidRollP));
        mPidRollI.addTextChangedListener(new TextWatcherWrapper(mPidRollI));
        mPidRollD.addTextChangedListener(new TextWatcherWrapper(mPidRollD));

        mPidYawP.addTextChangedListener(new TextWatcherWrapper(mPidYawP));
        mPidYawI.addTextChangedListener(new TextWatcherWrapper(mPidYawI));
        mPidYawD.addTextChangedListener(new TextWatcherWrapper(mPidYawD));

        mFeedForwardPitch.addTextChangedListener(new TextWatcherWrapper(mFeedForwardPitch));
        mFeedForwardRoll.addTextChangedListener(new TextWatcherWrapper(mFeedForwardRoll));
        mFeedForwardYaw.addTextChangedListener(new TextWatcherWrapper(mFeedForwardYaw));

        mDynamicThrPid.addTextChangedListener(new TextWatcherWrapper(mDynamicThrPid));
        mDynamicThrBreakpoint.addTextChangedListener(new TextWatcherWrapper(mDynamicThrBreakpoint));
    }

    /**
     * Inner rather than static so afterTextChanged can call the enclosing fragment's getFc() and
     * getActivity(). It keeps its own EditText because the Editable passed in does not say which
     * view changed.
     */
    public class TextWatcherWrapper implements TextWatcher {
        private EditText mEditText;

        public TextWatcherWrapper(EditText et) {
            this.mEditText = et;
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {

        }

        /**
         * Text that fails to parse throws NumberFormatException and is dropped, leaving the model
         * at its previous value. Examples are an empty field while the user clears it, or
         * "99999999999", which overflows int.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            try {
                int id = mEditText.getId();
                switch (id) {
                    case R.id.pidPitchP:
                        getFc().getPid().setPitchP(Integer.valueOf(mEditText.getText().toString()));
                        break;
                    case R.id.pidPitchI:
                        getFc().getPid().setPitchI(Integer.valueOf(mEditText.getText().toString()));
                        break;
                    case R.id.pidPitchD:
                        getFc().getPid().setPitchD(Integer.valueOf(mEditText.getText().toString()));
                        break;

                    case R.id.pidRollP:
                        getFc().getPid().setRollP(Integer.valueOf(mEditText.getText().toString()));
                        break;
                    case R.id.pidRollI:
                        getFc().getPid().setRollI(Integer.valueOf(mEditText.getText().toString()));
                        break;
                    case R.id.pidRollD:
                        getFc().getPid().setRollD(Integer.valueOf(mEditText.getText().toString()));
                        break;

                    case R.id.pidYawP:
                        getFc().getPid().setYawP(Integer.valueOf(mEditText.getText().toString()));
                        break;
                    case R.id.pidYawI:
                        getFc().getPid().setYawI(Integer.valueOf(mEditText.getText().toString()));
                        break;
                    case R.id.pidYawD:
                        getFc().getPid().setYawD(Integer.valueOf(mEditText.getText().toString()));
                        break;

                    case R.id.feedForwardPitch:
                        getFc().getPidAdvanced().setFeedForwardPitch(Integer.valueOf(mEditText.getText().toString()));
                        break;
                    case R.id.feedForwardRoll:
                        getFc().getPidAdvanced().setFeedForwardRoll(Integer.valueOf(mEditText.getText().toString()));
                        break;
                    case R.id.feedForwardYaw:
                        getFc().getPidAdvanced().setFeedForwardYaw(Integer.valueOf(mEditText.getText().toString()));
                        break;

                    case R.id.dynamicThrPid:
                        // Only this field goes through Sanitiser.floatValue instead of
                        // Integer.valueOf. The catch below covers it only if that method throws
                        // NumberFormatException.
                        getFc().getRcTuning().setDynamicThrPid(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;

                    case R.id.dynamicThrBreakpoint:
                        getFc().getRcTuning().setDynamicThrBreakpoint(Integer.valueOf(mEditText.getText().toString()));
                        break;
                    default:
                        // Reached only for a watcher on a field with no case above; it reports the
                        // id and text instead of updating the model.
                        Toast.makeText(getActivity(), id + " not handled (value=" + mEditText.getText().toString() + ")", Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Returns without touching any view when the parent reports the controller unsupported. The
     * callers here run only in onResume or between onStart and onStop, while the views are bound.
     */
    protected void updateUI() {
        if (!getFlightControllerFragment().isFlightControllerSupported()) {
            return;
        }

        // In landscape the header is hidden and none of its text is updated; a later portrait pass
        // makes it visible again.
        if (Util.isOrientationLandscape(getActivity())) {
            mLogoHeader.setVisibility(View.GONE);
        } else {
            // The name line is written only when the variant name, version and build info are all
            // non-null; otherwise the previous text stays. For example, variant X, version 1.2.3
            // and build B give "X 1.2.3 (B)".
            if (getFc().getFcVariant().getFcVariantName() != null && getFc().getFlightControllerVersion() != null && getFc().getBuildInfo().getBuildInfo() != null) {
                // A variant matching neither check keeps the header's existing background.
                if ((getFc().getFcVariant().isBetaflight())||(getFc().getFcVariant().isButterflight())) {
                    mLogoHeader.setBackgroundColor(getResources().getColor(R.color.colorHeaderBetaflightBackground));
                } else if (getFc().getFcVariant().isCleanflight()) {
                    mLogoHeader.setBackgroundColor(getResources().getColor(R.color.colorHeaderCleanflightBackground));
                }

                String flightControllerName = getFc().getFcVariant().getFcVariantName() + " " + getFc().getFlightControllerVersion() + " (" + getFc().getBuildInfo().getBuildInfo() + ")";
                mFlightControllerVersion.setText(flightControllerName);
            }

            if (getFc().getPidController().getPidControllerName() != null) {
                String pidControllerName = "PID controller: " + getFc().getPidController().getPidControllerName();
                mPidControllerVersion.setText(pidControllerName);
            }

            if (getFc().getBoardInfo().getBoardName() != null) {
                String boardName = "Board: " + getFc().getBoardInfo().getBoardName();
                mFlightControllerBoardName.setText(boardName);
            }

            // Restores the header after a landscape pass set it to GONE.
            if (mLogoHeader.getVisibility() == View.GONE) {
                mLogoHeader.setVisibility(View.VISIBLE);
            }
        }

        // Each setText fires that field's watcher, so filling the integer fields also writes the
        // same numbers back into the model.
        mPidRollP.setText(String.valueOf(getFc().getPid().getRollP())); mPidRollI.setText(String.valueOf(getFc().getPid().getRollI())); mPidRollD.setText(String.valueOf(getFc().getPid().getRollD()));
        mPidPitchP.setText(String.valueOf(getFc().getPid().getPitchP())); mPidPitchI.setText(String.valueOf(getFc().getPid().getPitchI())); mPidPitchD.setText(String.valueOf(getFc().getPid().getPitchD()));
        mPidYawP.setText(String.valueOf(getFc().getPid().getYawP())); mPidYawI.setText(String.valueOf(getFc().getPid().getYawI())); mPidYawD.setText(String.valueOf(getFc().getPid().getYawD()));

        RcTuning rcTuning = getFc().getRcTuning();
        // A stored 0.5 is shown as "0.50", and the field's watcher then parses that text again.
        mDynamicThrPid.setText(String.format("%.2f", rcTuning.getDynamicThrPid()));
        mDynamicThrBreakpoint.setText(String.valueOf(rcTuning.getDynamicThrBreakpoint()));

        // Shown on every call that gets past the support check.
        mFlightControllerSection.setVisibility(View.VISIBLE);

        // Feed-forward values are filled and shown only for these two variants when the API
        // version is 1.40.0 or later. For example, API 1.39.0 leaves the section and its fields
        // untouched.
        if ((getFc().getFcVariant().isBetaflight()) || getFc().getFcVariant().isCleanflight()) {
            if (getFc().getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.40.0"))) {
                mFeedForwardPitch.setText(String.valueOf(getFc().getPidAdvanced().getFeedForwardPitch()));
                mFeedForwardRoll.setText(String.valueOf(getFc().getPidAdvanced().getFeedForwardRoll()));
                mFeedForwardYaw.setText(String.valueOf(getFc().getPidAdvanced().getFeedForwardYaw()));

                mFeedForwardSection.setVisibility(View.VISIBLE);
            }
        }
    }

}
