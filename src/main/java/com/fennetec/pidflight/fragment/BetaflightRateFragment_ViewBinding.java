/*
 * Butter Knife binding for BetaflightRateFragment: the constructor takes the inflated rate layout
 * and stores 25 views in the fragment's fields, and unbind sets the same 25 fields back to null.
 * The fields cover the flight controller section, the rate curve chart and its container, the rate
 * and expo edit fields with their labels, and three degrees-per-second readouts for roll, pitch
 * and yaw. The fragment can read these fields only after binding, and they are null again after
 * unbind.
 */
package com.fennetec.pidflight.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.fennetec.pidflight.R;

/**
 * Binds BetaflightRateFragment's views after inflation and clears them on unbind.
 */
public class BetaflightRateFragment_ViewBinding implements Unbinder {
  private BetaflightRateFragment target;

  /**
   * Runs on the UI thread once the layout is inflated; every lookup is by id within source, so
   * source must be the root holding all 25 ids.
   */
  @UiThread
  public BetaflightRateFragment_ViewBinding(BetaflightRateFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws here, naming the field in the message, so
    // the rest of the fields stay unbound.
    target.mFlightControllerSection = Utils.findRequiredViewAsType(source, R.id.flightControllerSection, "field 'mFlightControllerSection'", LinearLayout.class);
    target.mRateCurveGraphContainer = Utils.findRequiredViewAsType(source, R.id.rateCurveGraphContainer, "field 'mRateCurveGraphContainer'", LinearLayout.class);
    // The chart is a LineChart from the MPAndroidChart library, cast directly to that class.
    target.mRateCurveGraph = Utils.findRequiredViewAsType(source, R.id.rateCurveGraph, "field 'mRateCurveGraph'", LineChart.class);
    target.mRcRate = Utils.findRequiredViewAsType(source, R.id.rcRate, "field 'mRcRate'", EditText.class);
    target.mRcRateLabel = Utils.findRequiredViewAsType(source, R.id.rcRateLabel, "field 'mRcRateLabel'", TextView.class);
    target.mRcPitchRate = Utils.findRequiredViewAsType(source, R.id.rcPitchRate, "field 'mRcPitchRate'", EditText.class);
    target.mRcPitchRateLabel = Utils.findRequiredViewAsType(source, R.id.rcPitchRateLabel, "field 'mRcPitchRateLabel'", TextView.class);
    target.mRollPitchRate = Utils.findRequiredViewAsType(source, R.id.rollPitchRate, "field 'mRollPitchRate'", EditText.class);
    target.mRollPitchRateLabel = Utils.findRequiredViewAsType(source, R.id.rollPitchRateLabel, "field 'mRollPitchRateLabel'", TextView.class);
    target.mRcYawRate = Utils.findRequiredViewAsType(source, R.id.rcYawRate, "field 'mRcYawRate'", EditText.class);
    target.mRcYawRateLabel = Utils.findRequiredViewAsType(source, R.id.rcYawRateLabel, "field 'mRcYawRateLabel'", TextView.class);
    target.mRollRate = Utils.findRequiredViewAsType(source, R.id.rollRate, "field 'mRollRate'", EditText.class);
    target.mRollRateLabel = Utils.findRequiredViewAsType(source, R.id.rollRateLabel, "field 'mRollRateLabel'", TextView.class);
    target.mPitchRate = Utils.findRequiredViewAsType(source, R.id.pitchRate, "field 'mPitchRate'", EditText.class);
    target.mPitchRateLabel = Utils.findRequiredViewAsType(source, R.id.pitchRateLabel, "field 'mPitchRateLabel'", TextView.class);
    // mYawRate is the only rate or expo edit field bound here without a matching label view.
    target.mYawRate = Utils.findRequiredViewAsType(source, R.id.yawRate, "field 'mYawRate'", EditText.class);
    target.mRcExpo = Utils.findRequiredViewAsType(source, R.id.rcExpo, "field 'mRcExpo'", EditText.class);
    target.mRcExpoLabel = Utils.findRequiredViewAsType(source, R.id.rcExpoLabel, "field 'mRcExpoLabel'", TextView.class);
    target.mRcPitchExpo = Utils.findRequiredViewAsType(source, R.id.rcPitchExpo, "field 'mRcPitchExpo'", EditText.class);
    target.mRcPitchExpoLabel = Utils.findRequiredViewAsType(source, R.id.rcPitchExpoLabel, "field 'mRcPitchExpoLabel'", TextView.class);
    target.mRcYawExpo = Utils.findRequiredViewAsType(source, R.id.rcYawExpo, "field 'mRcYawExpo'", EditText.class);
    target.mRcYawExpoLabel = Utils.findRequiredViewAsType(source, R.id.rcYawExpoLabel, "field 'mRcYawExpoLabel'", TextView.class);
    // These three are plain TextViews, so the fragment can write values into them but the user
    // cannot type there.
    target.rollDegressPerSecond = Utils.findRequiredViewAsType(source, R.id.rollDegressPerSecond, "field 'rollDegressPerSecond'", TextView.class);
    target.pitchDegressPerSecond = Utils.findRequiredViewAsType(source, R.id.pitchDegressPerSecond, "field 'pitchDegressPerSecond'", TextView.class);
    target.yawDegressPerSecond = Utils.findRequiredViewAsType(source, R.id.yawDegressPerSecond, "field 'yawDegressPerSecond'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BetaflightRateFragment target = this.target;
    // Guards against a second unbind: the first call nulled target, so a repeat throws instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is dropped before the fields are cleared, so this binding no longer keeps the
    // fragment reachable.
    this.target = null;

    // Nulling each view field lets the destroyed view hierarchy be collected while the fragment
    // instance lives on.
    target.mFlightControllerSection = null;
    target.mRateCurveGraphContainer = null;
    target.mRateCurveGraph = null;
    target.mRcRate = null;
    target.mRcRateLabel = null;
    target.mRcPitchRate = null;
    target.mRcPitchRateLabel = null;
    target.mRollPitchRate = null;
    target.mRollPitchRateLabel = null;
    target.mRcYawRate = null;
    target.mRcYawRateLabel = null;
    target.mRollRate = null;
    target.mRollRateLabel = null;
    target.mPitchRate = null;
    target.mPitchRateLabel = null;
    target.mYawRate = null;
    target.mRcExpo = null;
    target.mRcExpoLabel = null;
    target.mRcPitchExpo = null;
    target.mRcPitchExpoLabel = null;
    target.mRcYawExpo = null;
    target.mRcYawExpoLabel = null;
    target.rollDegressPerSecond = null;
    target.pitchDegressPerSecond = null;
    target.yawDegressPerSecond = null;
  }
}
