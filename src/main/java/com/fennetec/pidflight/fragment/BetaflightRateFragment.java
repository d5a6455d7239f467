/*
 * An Android fragment that shows and edits the rate and expo tuning of a connected flight
 * controller and plots the resulting roll, pitch and yaw rate curves. It reads and writes the
 * RcTuning model owned by its parent BetaflightFragment, so the parent must be of that type.
 * updateUI copies the model into the input fields and picks which fields are visible from the
 * firmware variant and version. It runs on resume, on a READY flight controller event and on a
 * TUNE_APPLY tune event. Each edit flows back through a TextWatcherWrapper into RcTuning and
 * redraws the curves, so the model and the chart follow the fields as the user types.
 */
package com.fennetec.pidflight.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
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

import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.events.FlightControllerEvent;
import com.fennetec.pidflight.events.TuneEvent;
import com.fennetec.pidflight.firmware.betaflight.RateCurve;
import com.fennetec.pidflight.firmware.betaflight.models.FC;
import com.fennetec.pidflight.firmware.betaflight.models.RcTuning;
import com.fennetec.pidflight.util.Sanitiser;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.zafarkhaja.semver.Version;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BetaflightRateFragment extends Fragment {
    public static final String TAG = BetaflightRateFragment.class.getSimpleName();

    private Unbinder unbinder;
    /**
     * Chart line colours picked by data set index, so data set i, which is axis i in
     * updateRateCurveGraph, takes graphColors[i].
     */
    private int[] graphColors = new int[]{
            ColorTemplate.rgb("#2196F3"),
            ColorTemplate.rgb("#8BC34A"),
            ColorTemplate.rgb("#F44336"),
            ColorTemplate.rgb("#9C27B0"),
            ColorTemplate.rgb("#FFC107"),
            ColorTemplate.rgb("#FF5722"),
            ColorTemplate.rgb("#CDDC39"),
            ColorTemplate.rgb("#E91E63")
    };

    @BindView(R.id.flightControllerSection)
    LinearLayout mFlightControllerSection;
    @BindView(R.id.rateCurveGraphContainer)
    LinearLayout mRateCurveGraphContainer;
    @BindView(R.id.rateCurveGraph)
    LineChart mRateCurveGraph;
    @BindView(R.id.rcRate)
    EditText mRcRate;
    @BindView(R.id.rcRateLabel)
    TextView mRcRateLabel;
    @BindView(R.id.rcPitchRate)
    EditText mRcPitchRate;
    @BindView(R.id.rcPitchRateLabel)
    TextView mRcPitchRateLabel;
    @BindView(R.id.rollPitchRate)
    EditText mRollPitchRate;
    @BindView(R.id.rollPitchRateLabel)
    TextView mRollPitchRateLabel;
    @BindView(R.id.rcYawRate)
    EditText mRcYawRate;
    @BindView(R.id.rcYawRateLabel)
    TextView mRcYawRateLabel;
    @BindView(R.id.rollRate)
    EditText mRollRate;
    @BindView(R.id.rollRateLabel)
    TextView mRollRateLabel;
    @BindView(R.id.pitchRate)
    EditText mPitchRate;
    @BindView(R.id.pitchRateLabel)
    TextView mPitchRateLabel;
    @BindView(R.id.yawRate)
    EditText mYawRate;
    @BindView(R.id.rcExpo)
    EditText mRcExpo;
    @BindView(R.id.rcExpoLabel)
    TextView mRcExpoLabel;
    @BindView(R.id.rcPitchExpo)
    EditText mRcPitchExpo;
    @BindView(R.id.rcPitchExpoLabel)
    TextView mRcPitchExpoLabel;
    @BindView(R.id.rcYawExpo)
    EditText mRcYawExpo;
    @BindView(R.id.rcYawExpoLabel)
    TextView mRcYawExpoLabel;
    /**
     * Shows the rounded peak roll rate from updateRateCurveGraph, for example "670 deg/s"; the
     * pitch and yaw fields below work the same way.
     */
    @BindView(R.id.rollDegressPerSecond)
    TextView rollDegressPerSecond;
    @BindView(R.id.pitchDegressPerSecond)
    TextView pitchDegressPerSecond;
    @BindView(R.id.yawDegressPerSecond)
    TextView yawDegressPerSecond;

    /**
     * Casts the parent on every call, so the fragment must be nested inside a BetaflightFragment,
     * or this throws ClassCastException.
     */
    private BetaflightFragment getFlightControllerFragment() {
        return (BetaflightFragment) getParentFragment();
    }

    /**
     * The FC model lives in the parent fragment; the views here hold no copy of their own and read
     * and write it through this getter.
     */
    private FC getFc() {
        return getFlightControllerFragment().getFc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_betaflight_rate, container,false);
        // The views bound here become unusable after onDestroyView unbinds them, so code that
        // touches them must run between these two calls.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The key listener accepts digits and a decimal point but no minus sign, so users cannot
        // type negative rates or expos.
        KeyListener tuningKeyListener = DigitsKeyListener.getInstance(false, true);

        mRcRate.setKeyListener(tuningKeyListener);
        mRcPitchRate.setKeyListener(tuningKeyListener);
        mRollPitchRate.setKeyListener(tuningKeyListener);
        mRcYawRate.setKeyListener(tuningKeyListener);
        mPitchRate.setKeyListener(tuningKeyListener);
        mRollRate.setKeyListener(tuningKeyListener);
        mYawRate.setKeyListener(tuningKeyListener);
        mRcExpo.setKeyListener(tuningKeyListener);
        mRcPitchExpo.setKeyListener(tuningKeyListener);
        mRcYawExpo.setKeyListener(tuningKeyListener);

        // These watchers are attached before the first updateUI in onResume, so each setText there
        // also fires a watcher. The watcher writes the formatted value back into RcTuning and
        // redraws the graph.
        mRcRate.addTextChangedListener(new TextWatcherWrapper(mRcRate));
        mRcPitchRate.addTextChangedListener(new TextWatcherWrapper(mRcPitchRate));
        mRollPitchRate.addTextChangedListener(new TextWatcherWrapper(mRollPitchRate));
        mRcYawRate.addTextChangedListener(new TextWatcherWrapper(mRcYawRate));
        mPitchRate.addTextChangedListener(new TextWatcherWrapper(mPitchRate));
        mRollRate.addTextChangedListener(new TextWatcherWrapper(mRollRate));
        mYawRate.addTextChangedListener(new TextWatcherWrapper(mYawRate));
        mRcExpo.addTextChangedListener(new TextWatcherWrapper(mRcExpo));
        mRcPitchExpo.addTextChangedListener(new TextWatcherWrapper(mRcPitchExpo));
        mRcYawExpo.addTextChangedListener(new TextWatcherWrapper(mRcYawExpo));

        // Chart setup runs once per view; if the rate curve is unavailable at this point, the
        // chart is left without data.
        initRateCurveGraph();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so events only reach this fragment
        // while it is started and its views are bound.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlightControllerEvent(FlightControllerEvent event) {
        // Only handle the event type that is needed for this fragment
        switch(event.type) {
            // Only READY refreshes this tab. Every other type is ignored.
            case FlightControllerEvent.READY:
                updateUI();
                break;
            default:
                // do nothing
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTuneEvent(TuneEvent event) {
        // Only handle the event type that is needed for this fragment
        switch(event.type) {
            // Only TUNE_APPLY refreshes this tab.
            case TuneEvent.TUNE_APPLY:
                updateUI();
                break;
            default:
                // do nothing
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updateUI();
    }

    /**
     * Nothing happens while the parent reports the controller as unsupported, and the flight
     * controller section keeps whatever visibility it had. Field values are set before the version
     * checks, so hidden fields still hold the current model values.
     */
    protected void updateUI() {
        if ( getFlightControllerFragment().isFlightControllerSupported()) {
            RcTuning rcTuning = getFc().getRcTuning();

            // Values are shown with two decimals, so a stored 1.0 appears as "1.00". That text is
            // parsed back into the model by the watcher.
            mRcRate.setText(String.format("%.2f", rcTuning.getRcRate()));
            mRcPitchRate.setText(String.format("%.2f", rcTuning.getRcPitchRate()));
            mRollPitchRate.setText(String.format("%.2f", rcTuning.getRollPitchRate()));
            mRollRate.setText(String.format("%.2f", rcTuning.getRollRate()));
            mPitchRate.setText(String.format("%.2f", rcTuning.getPitchRate()));
            mYawRate.setText(String.format("%.2f", rcTuning.getYawRate()));
            mRcExpo.setText(String.format("%.2f", rcTuning.getRcExpo()));
            mRcYawExpo.setText(String.format("%.2f", rcTuning.getRcYawExpo()));
            mRcYawRate.setText(String.format("%.2f", rcTuning.getRcYawRate()));
            mRcPitchExpo.setText(String.format("%.2f", rcTuning.getRcPitchExpo()));

            // Yaw expo is hidden when the API version is below 1.10.0. This branch only ever hides
            // the field and never shows it again.
            if (getFc().getApiVersion().lessThan(Version.valueOf("1.10.0"))) {
                mRcYawExpoLabel.setVisibility(View.GONE);
                mRcYawExpo.setVisibility(View.GONE);
            }

            // Yaw rate is kept for Betaflight or Butterflight with firmware at or above 2.9.0, or
            // for Cleanflight with API at or above 1.32.0. Every other case hides the field; for
            // example, Betaflight 2.8.x hides it.
            if (((getFc().getFcVariant().isBetaflight() || getFc().getFcVariant().isButterflight()) && getFc().getFlightControllerVersion().greaterThanOrEqualTo(Version.valueOf("2.9.0")))
                || (getFc().getFcVariant().isCleanflight() && getFc().getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.32.0")))) {
                // Supports yaw rate
            } else {
                mRcYawRateLabel.setVisibility(View.GONE);
                mRcYawRate.setVisibility(View.GONE);
            }

            if ( getFc().getFlightControllerVersion().greaterThanOrEqualTo(Version.valueOf("3.0.0")) ) {
            }

            // Below API 1.7.0 only the combined roll/pitch rate applies, so the separate roll and
            // pitch fields are hidden. From 1.7.0 the reverse holds and the combined field is
            // hidden.
            if (getFc().getApiVersion().lessThan(Version.valueOf("1.7.0"))) {
                mRollRateLabel.setVisibility(View.GONE);
                mRollRate.setVisibility(View.GONE);
                mPitchRateLabel.setVisibility(View.GONE);
                mPitchRate.setVisibility(View.GONE);
            } else {
                // Use roll rate instead
                mRollPitchRateLabel.setVisibility(View.GONE); // roll pitch rate
                mRollPitchRate.setVisibility(View.GONE);      // roll pitch rate
            }

            // From API 1.37.0, pitch has its own RC rate and expo. The first pair is then
            // relabelled "Roll" and the pitch pair is shown. Below that version one shared pair is
            // labelled "RC rate" and "RC Expo", which matches how updateRateCurveGraph reuses the
            // roll values for pitch.
            if (getFc().getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.37.0"))) {
                mRcRateLabel.setText("Roll");
                mRcPitchRateLabel.setVisibility(View.VISIBLE);
                mRcPitchRate.setVisibility(View.VISIBLE);
                mRcExpoLabel.setText("Roll");
                mRcPitchExpoLabel.setVisibility(View.VISIBLE);
                mRcPitchExpo.setVisibility(View.VISIBLE);
            } else {
                mRcRateLabel.setText("RC rate");
                mRcPitchRateLabel.setVisibility(View.GONE);
                mRcPitchRate.setVisibility(View.GONE);
                mRcExpoLabel.setText("RC Expo");
                mRcPitchExpoLabel.setVisibility(View.GONE);
                mRcPitchExpo.setVisibility(View.GONE);
            }

            // The graph is redrawn after the visibility changes and before the section is
            // revealed, so the section appears with current curves.
            updateRateCurveGraph();

            mFlightControllerSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The curve requires the full version of the app and either Betaflight, Butterflight, or
     * Cleanflight with firmware at or above 2.0.0. Both initRateCurveGraph and
     * updateRateCurveGraph check it, so the chart is drawn only under the same conditions in which
     * it was set up.
     */
    private boolean isRateCurveAvailable() {
        return PidFlightApplication.getInstance().isFullVersion()
                && (getFc().getFcVariant().isBetaflight() || getFc().getFcVariant().isButterflight()
                    || (getFc().getFcVariant().isCleanflight()
                        && getFc().getFlightControllerVersion().greaterThanOrEqualTo(Version.valueOf("2.0.0"))));
    }

    private void initRateCurveGraph() {
        if (isRateCurveAvailable()) {
            mRateCurveGraph.getDescription().setEnabled(false);
            mRateCurveGraph.setDragEnabled(false);
            mRateCurveGraph.setScaleEnabled(false);
            // An empty LineData is installed here so that updateRateCurveGraph can add one data
            // set per axis to it later.
            mRateCurveGraph.setData(new LineData());

            // The typeface is loaded from the app's assets and needs an attached activity, which
            // onViewCreated provides.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf");

            Legend l = mRateCurveGraph.getLegend();
            l.setTypeface(tf);

            YAxis leftAxis = mRateCurveGraph.getAxisLeft();
            leftAxis.setTypeface(tf);

            XAxis xAxis = mRateCurveGraph.getXAxis();
            xAxis.setEnabled(false);

            mRateCurveGraph.invalidate();
        }
    }


    /**
     * For each axis, picks that axis's rate, RC rate, expo and deadband and gets the peak angular
     * velocity from RateCurve. It then refills that axis's data set with one point per RC step.
     * The same data set objects are cleared and reused on each call, so repeated edits do not pile
     * up lines.
     */
    private void updateRateCurveGraph() {
        if (isRateCurveAvailable()) {
            // The graph is drawn once any one of the three models has been loaded from the
            // controller; it does not wait for all of them.
            if (getFc().getRcTuning().isMspInitialised()
                    || getFc().getRcDeadband().isMspInitialised()
                    || getFc().getFeature().isMspInitialised()) {
                mRateCurveGraphContainer.setVisibility(View.VISIBLE);

                boolean superExpo = getFc().getFeature().isSuperExpoRatesEnabled();
                // On API 1.20.0 and above, the feature flag read above is ignored.
                if (getFc().getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.20.0"))) {
                    // From 1.20.0, superExpo is always enabled
                    superExpo = true;
                }

                RateCurve rc = new RateCurve(getFc().getApiVersion());
                float angularVel = 0.0f;
                LineData data = mRateCurveGraph.getLineData();

                // The null check covers a chart that never received LineData because it was
                // unavailable during initRateCurveGraph.
                if (data != null) {
                    // There are 3 axes - roll, pitch, yaw
                    for (int i = 0; i < 3; i++) {
                        String axis = null;
                        // Each axis starts at RateCurve.minRc and steps by 2 up to
                        // RateCurve.maxRc. Because the loop increments before its first use, the
                        // first plotted point is minRc + 2. A span of 1000 between minRc and maxRc
                        // would give 500 points.
                        int rcData = RateCurve.minRc;
                        int stepWidth = 2;
                        float rate = 0.0f;
                        float rcRate = 0.0f;
                        float rcExpo = 0.0f;
                        int deadband = 0;
                        switch (i) {
                            case 0: // roll
                                axis = "Roll";
                                rate = getFc().getRcTuning().getRollRate();
                                rcRate = getFc().getRcTuning().getRcRate();
                                rcExpo = getFc().getRcTuning().getRcExpo();
                                deadband = getFc().getRcDeadband().getDeadband();
                                break;

                            case 1: // pitch
                                axis = "Pitch";
                                rate = getFc().getRcTuning().getPitchRate();
                                // Below API 1.37.0 pitch has no RC rate or expo of its own, so it
                                // shares the roll values. Only the pitch rate differs.
                                if (getFc().getApiVersion().lessThan(Version.valueOf("1.37.0"))) {
                                    rcRate = getFc().getRcTuning().getRcRate();
                                    rcExpo = getFc().getRcTuning().getRcExpo();
                                } else {
                                    // Use the pitch rate
                                    rcRate = getFc().getRcTuning().getRcPitchRate();
                                    rcExpo = getFc().getRcTuning().getRcPitchExpo();
                                }
                                deadband = getFc().getRcDeadband().getDeadband();
                                break;

                            case 2: // yaw
                                axis = "Yaw";
                                rate = getFc().getRcTuning().getYawRate();
                                rcRate = getFc().getRcTuning().getRcYawRate();
                                rcExpo = getFc().getRcTuning().getRcYawExpo();
                                // Yaw uses its own deadband; roll and pitch share the general
                                // deadband.
                                deadband = getFc().getRcDeadband().getYawDeadband();
                                break;
                        }


                        float maxAngularVel = rc.getMaxAngularVel(rate, rcRate, rcExpo, superExpo, deadband);

                        // get the LineData for this axis, or create one if it doesn't exist
                        LineDataSet dataSet = (LineDataSet) data.getDataSetByIndex(i);
                        // A data set is created the first time an axis is drawn and added at index
                        // i, so the indices stay aligned with roll, pitch and yaw on later calls.
                        if (dataSet == null) {
                            dataSet = new LineDataSet(null, null);
                            dataSet.setColor(graphColors[i]);
                            dataSet.setDrawCircles(false);
                            dataSet.setDrawValues(false);
                            dataSet.setLineWidth(2f);
                            data.addDataSet(dataSet);
                        }

                        // The peak is rounded to whole degrees for both the legend label and the
                        // text field; for example, 669.6 becomes "670 deg/s".
                        int degreesPerSecond = Math.round(maxAngularVel);
                        dataSet.setLabel(axis + " (" + degreesPerSecond + " deg/s)");
                        // Old points are cleared before refilling. Without this, each redraw would
                        // append another full curve to the same line.
                        dataSet.clear();
                        switch (i) { // roll, pitch, yaw
                            case 0: // roll
                                rollDegressPerSecond.setText(degreesPerSecond + " deg/s");
                                break;
                            case 1: // pitch
                                pitchDegressPerSecond.setText(degreesPerSecond + " deg/s");
                                break;
                            case 2: // yaw
                                yawDegressPerSecond.setText(degreesPerSecond + " deg/s");
                                break;
                        }


                        for (rcData += stepWidth; rcData <= RateCurve.maxRc; rcData += stepWidth) {
                            angularVel = rc.rcCommandRawToDegreesPerSecond(rcData, rate, rcRate, rcExpo, superExpo, deadband);
                            // The x value is the current entry count, so points are numbered 0, 1,
                            // 2 and so on rather than by raw RC value.
                            dataSet.addEntry(new Entry(dataSet.getEntryCount(), angularVel));
                        }
                    }

                    // let the chart know its data has changed
                    data.notifyDataChanged();
                    // The legend is recomputed because the data set labels change with each redraw
                    // and would otherwise show stale deg/s values.
                    mRateCurveGraph.getLegendRenderer().computeLegend(mRateCurveGraph.getLineData());
                    mRateCurveGraph.invalidate();
                    rollDegressPerSecond.setVisibility(View.VISIBLE);
                    pitchDegressPerSecond.setVisibility(View.VISIBLE);
                    yawDegressPerSecond.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    /**
     * One instance is attached to each tuning field. It maps the field's view id to the matching
     * RcTuning setter, so typing updates the shared model directly.
     */
    public class TextWatcherWrapper implements TextWatcher {
        private EditText mEditText;

        public TextWatcherWrapper(EditText et) {
            mEditText = et;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // The view id selects which RcTuning setter receives the parsed value. An id with
                // no case shows a short toast naming the id and its text instead of writing
                // anything.
                switch (mEditText.getId()) {
                    case R.id.rcRate:
                        getFc().getRcTuning().setRcRate(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.rcPitchRate:
                        getFc().getRcTuning().setRcPitchRate(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.rollPitchRate:
                        getFc().getRcTuning().setRollPitchRate(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.rcYawRate:
                        getFc().getRcTuning().setRcYawRate(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.pitchRate:
                        getFc().getRcTuning().setPitchRate(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.rollRate:
                        getFc().getRcTuning().setRollRate(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.yawRate:
                        getFc().getRcTuning().setYawRate(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.rcExpo:
                        getFc().getRcTuning().setRcExpo(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.rcPitchExpo:
                        getFc().getRcTuning().setRcPitchExpo(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    case R.id.rcYawExpo:
                        getFc().getRcTuning().setRcYawExpo(Sanitiser.floatValue(mEditText.getText().toString()));
                        break;
                    default:
                        Toast.makeText(getActivity(), mEditText.getId() + " not handled (value=" + mEditText.getText().toString() + ")", Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (NumberFormatException nfe) {
            }
            // The graph is redrawn after every edit, including ones that failed to parse, so it
            // always reflects the values currently in the model.
            updateRateCurveGraph();
        }
    }
}
