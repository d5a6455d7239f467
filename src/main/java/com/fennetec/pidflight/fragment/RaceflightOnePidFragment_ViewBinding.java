/*
 * Connects RaceflightOnePidFragment's view fields to the views of an inflated layout and later
 * disconnects them. The constructor looks up each id in the source view and assigns the result to
 * the matching fragment field. unbind drops the fragment reference and sets every one of those
 * fields to null. The fragment keeps this object as the Unbinder from ButterKnife.bind in
 * onCreateView and calls unbind in onDestroyView, so the fields hold views only between those two
 * calls.
 */
package com.fennetec.pidflight.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennetec.pidflight.R;

public class RaceflightOnePidFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in. It becomes null in unbind, which is how a second unbind
   * is detected.
   */
  private RaceflightOnePidFragment target;

  @UiThread
  public RaceflightOnePidFragment_ViewBinding(RaceflightOnePidFragment target, View source) {
    this.target = target;

    target.mFlightControllerLoading = Utils.findRequiredViewAsType(source, R.id.flightControllerLoading, "field 'mFlightControllerLoading'", LinearLayout.class);
    target.mFlightControllerSection = Utils.findRequiredViewAsType(source, R.id.flightControllerSection, "field 'mFlightControllerSection'", ScrollView.class);
    target.mLogoHeader = Utils.findRequiredViewAsType(source, R.id.logoHeader, "field 'mLogoHeader'", LinearLayout.class);
    target.mFlightControllerVersion = Utils.findRequiredViewAsType(source, R.id.flightControllerVersion, "field 'mFlightControllerVersion'", TextView.class);
    target.mFlightControllerBoardName = Utils.findRequiredViewAsType(source, R.id.flightControllerBoardName, "field 'mFlightControllerBoardName'", TextView.class);
    target.profile1 = Utils.findRequiredViewAsType(source, R.id.profile1, "field 'profile1'", Button.class);
    target.profile2 = Utils.findRequiredViewAsType(source, R.id.profile2, "field 'profile2'", Button.class);
    target.profile3 = Utils.findRequiredViewAsType(source, R.id.profile3, "field 'profile3'", Button.class);
    target.mPidPitchP = Utils.findRequiredViewAsType(source, R.id.pidPitchP, "field 'mPidPitchP'", EditText.class);
    target.mPidPitchI = Utils.findRequiredViewAsType(source, R.id.pidPitchI, "field 'mPidPitchI'", EditText.class);
    target.mPidPitchD = Utils.findRequiredViewAsType(source, R.id.pidPitchD, "field 'mPidPitchD'", EditText.class);
    target.mPidRollP = Utils.findRequiredViewAsType(source, R.id.pidRollP, "field 'mPidRollP'", EditText.class);
    target.mPidRollI = Utils.findRequiredViewAsType(source, R.id.pidRollI, "field 'mPidRollI'", EditText.class);
    target.mPidRollD = Utils.findRequiredViewAsType(source, R.id.pidRollD, "field 'mPidRollD'", EditText.class);
    target.mPidYawP = Utils.findRequiredViewAsType(source, R.id.pidYawP, "field 'mPidYawP'", EditText.class);
    target.mPidYawI = Utils.findRequiredViewAsType(source, R.id.pidYawI, "field 'mPidYawI'", EditText.class);
    target.mPidYawD = Utils.findRequiredViewAsType(source, R.id.pidYawD, "field 'mPidYawD'", EditText.class);
    target.mRateRoll = Utils.findRequiredViewAsType(source, R.id.rateRoll, "field 'mRateRoll'", EditText.class);
    target.mRatePitch = Utils.findRequiredViewAsType(source, R.id.ratePitch, "field 'mRatePitch'", EditText.class);
    target.mRateYaw = Utils.findRequiredViewAsType(source, R.id.rateYaw, "field 'mRateYaw'", EditText.class);
    target.mExpoRoll = Utils.findRequiredViewAsType(source, R.id.expoRoll, "field 'mExpoRoll'", EditText.class);
    target.mExpoPitch = Utils.findRequiredViewAsType(source, R.id.expoPitch, "field 'mExpoPitch'", EditText.class);
    target.mExpoYaw = Utils.findRequiredViewAsType(source, R.id.expoYaw, "field 'mExpoYaw'", EditText.class);
    target.mAcroRoll = Utils.findRequiredViewAsType(source, R.id.acroRoll, "field 'mAcroRoll'", EditText.class);
    target.mAcroPitch = Utils.findRequiredViewAsType(source, R.id.acroPitch, "field 'mAcroPitch'", EditText.class);
    target.mAcroYaw = Utils.findRequiredViewAsType(source, R.id.acroYaw, "field 'mAcroYaw'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RaceflightOnePidFragment target = this.target;
    // Reading and clearing target up front makes unbinding one-shot: a second call throws
    // IllegalStateException instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here, so the fragment keeps no references
    // into the view hierarchy it has released.
    target.mFlightControllerLoading = null;
    target.mFlightControllerSection = null;
    target.mLogoHeader = null;
    target.mFlightControllerVersion = null;
    target.mFlightControllerBoardName = null;
    target.profile1 = null;
    target.profile2 = null;
    target.profile3 = null;
    target.mPidPitchP = null;
    target.mPidPitchI = null;
    target.mPidPitchD = null;
    target.mPidRollP = null;
    target.mPidRollI = null;
    target.mPidRollD = null;
    target.mPidYawP = null;
    target.mPidYawI = null;
    target.mPidYawD = null;
    target.mRateRoll = null;
    target.mRatePitch = null;
    target.mRateYaw = null;
    target.mExpoRoll = null;
    target.mExpoPitch = null;
    target.mExpoYaw = null;
    target.mAcroRoll = null;
    target.mAcroPitch = null;
    target.mAcroYaw = null;
  }
}
