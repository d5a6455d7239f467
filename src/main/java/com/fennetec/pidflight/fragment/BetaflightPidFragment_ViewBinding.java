/*
 * Connects BetaflightPidFragment to its inflated layout. The constructor looks up each annotated
 * view by id under the given root and stores it in the matching fragment field. unbind sets those
 * same fields back to null. ButterKnife.bind(this, view) in the fragment's onCreateView returns an
 * instance of this class as the Unbinder that onDestroyView calls, so the fields are non-null only
 * between those two calls.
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

import com.fennetec.pidflight.R;

public class BetaflightPidFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while the binding is live; unbind uses null here to detect a second call.
   */
  private BetaflightPidFragment target;

  /**
   * Marked for the UI thread because it walks the view tree under source.
   */
  @UiThread
  public BetaflightPidFragment_ViewBinding(BetaflightPidFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the quoted field when the id is
    // missing under source or the view is not of the given class. A layout lacking any one of
    // these ids therefore stops binding at that line.
    target.mLogoHeader = Utils.findRequiredViewAsType(source, R.id.logoHeader, "field 'mLogoHeader'", LinearLayout.class);
    target.mFlightControllerVersion = Utils.findRequiredViewAsType(source, R.id.flightControllerVersion, "field 'mFlightControllerVersion'", TextView.class);
    target.mFlightControllerBoardName = Utils.findRequiredViewAsType(source, R.id.flightControllerBoardName, "field 'mFlightControllerBoardName'", TextView.class);
    target.mPidControllerVersion = Utils.findRequiredViewAsType(source, R.id.pidControllerVersion, "field 'mPidControllerVersion'", TextView.class);
    target.mFlightControllerSection = Utils.findRequiredViewAsType(source, R.id.flightControllerSection, "field 'mFlightControllerSection'", LinearLayout.class);
    target.mPidPitchP = Utils.findRequiredViewAsType(source, R.id.pidPitchP, "field 'mPidPitchP'", EditText.class);
    target.mPidPitchI = Utils.findRequiredViewAsType(source, R.id.pidPitchI, "field 'mPidPitchI'", EditText.class);
    target.mPidPitchD = Utils.findRequiredViewAsType(source, R.id.pidPitchD, "field 'mPidPitchD'", EditText.class);
    target.mPidRollP = Utils.findRequiredViewAsType(source, R.id.pidRollP, "field 'mPidRollP'", EditText.class);
    target.mPidRollI = Utils.findRequiredViewAsType(source, R.id.pidRollI, "field 'mPidRollI'", EditText.class);
    target.mPidRollD = Utils.findRequiredViewAsType(source, R.id.pidRollD, "field 'mPidRollD'", EditText.class);
    target.mPidYawP = Utils.findRequiredViewAsType(source, R.id.pidYawP, "field 'mPidYawP'", EditText.class);
    target.mPidYawI = Utils.findRequiredViewAsType(source, R.id.pidYawI, "field 'mPidYawI'", EditText.class);
    target.mPidYawD = Utils.findRequiredViewAsType(source, R.id.pidYawD, "field 'mPidYawD'", EditText.class);
    target.mFeedForwardSection = Utils.findRequiredViewAsType(source, R.id.feedForwardSection, "field 'mFeedForwardSection'", LinearLayout.class);
    target.mFeedForwardPitch = Utils.findRequiredViewAsType(source, R.id.feedForwardPitch, "field 'mFeedForwardPitch'", EditText.class);
    target.mFeedForwardRoll = Utils.findRequiredViewAsType(source, R.id.feedForwardRoll, "field 'mFeedForwardRoll'", EditText.class);
    target.mFeedForwardYaw = Utils.findRequiredViewAsType(source, R.id.feedForwardYaw, "field 'mFeedForwardYaw'", EditText.class);
    target.mDynamicThrPid = Utils.findRequiredViewAsType(source, R.id.dynamicThrPid, "field 'mDynamicThrPid'", EditText.class);
    target.mDynamicThrBreakpoint = Utils.findRequiredViewAsType(source, R.id.dynamicThrBreakpoint, "field 'mDynamicThrBreakpoint'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BetaflightPidFragment target = this.target;
    // A repeated unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields marks the binding as released for the check above.
    this.target = null;

    // Nulling the fields lets the destroyed views be garbage collected while the fragment instance
    // lives on. Any later use of them fails with NullPointerException.
    target.mLogoHeader = null;
    target.mFlightControllerVersion = null;
    target.mFlightControllerBoardName = null;
    target.mPidControllerVersion = null;
    target.mFlightControllerSection = null;
    target.mPidPitchP = null;
    target.mPidPitchI = null;
    target.mPidPitchD = null;
    target.mPidRollP = null;
    target.mPidRollI = null;
    target.mPidRollD = null;
    target.mPidYawP = null;
    target.mPidYawI = null;
    target.mPidYawD = null;
    target.mFeedForwardSection = null;
    target.mFeedForwardPitch = null;
    target.mFeedForwardRoll = null;
    target.mFeedForwardYaw = null;
    target.mDynamicThrPid = null;
    target.mDynamicThrBreakpoint = null;
  }
}
