/*
 * Binds each view field of a KissPidFragment to the view with the matching resource id in a source
 * layout, and later clears those fields. The constructor looks up each view with
 * Utils.findRequiredViewAsType, which checks that the view exists and casts it to the given widget
 * class, so a layout missing an id or using another widget type fails at binding time. unbind must
 * follow construction and may run only once; it drops the target reference and every field the
 * constructor set.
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

public class KissPidFragment_ViewBinding implements Unbinder {
	/**
	 * The fragment whose fields are filled; unbind sets it to null, and that null is how a
	 * repeated unbind is detected.
	 */
	private KissPidFragment target;

	@UiThread
	public KissPidFragment_ViewBinding(KissPidFragment target, View source) {
		this.target = target;

		// The quoted text names the field and appears in the exception thrown when the id is
		// absent or its view is not of the given class.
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
		// The rate inputs come in three groups of roll, pitch and yaw: RC rate, rate, then rate
		// curve.
		target.mRcRateRoll = Utils.findRequiredViewAsType(source, R.id.rcRateRoll, "field 'mRcRateRoll'", EditText.class);
		target.mRcRatePitch = Utils.findRequiredViewAsType(source, R.id.rcRatePitch, "field 'mRcRatePitch'", EditText.class);
		target.mRcRateYaw = Utils.findRequiredViewAsType(source, R.id.rcRateYaw, "field 'mRcRateYaw'", EditText.class);
		target.mRateRoll = Utils.findRequiredViewAsType(source, R.id.rateRoll, "field 'mRateRoll'", EditText.class);
		target.mRatePitch = Utils.findRequiredViewAsType(source, R.id.ratePitch, "field 'mRatePitch'", EditText.class);
		target.mRateYaw = Utils.findRequiredViewAsType(source, R.id.rateYaw, "field 'mRateYaw'", EditText.class);
		target.mRateCurveRoll = Utils.findRequiredViewAsType(source, R.id.rateCurveRoll, "field 'mRateCurveRoll'", EditText.class);
		target.mRateCurvePitch = Utils.findRequiredViewAsType(source, R.id.rateCurvePitch, "field 'mRateCurvePitch'", EditText.class);
		target.mRateCurveYaw = Utils.findRequiredViewAsType(source, R.id.rateCurveYaw, "field 'mRateCurveYaw'", EditText.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		// Copies the target into a local before nulling the field, so the check and the clearing
		// below act on the same fragment.
		KissPidFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Clears exactly the fields the constructor set; a field added above must be nulled here
		// too, or the fragment keeps holding that view after unbinding.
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
		target.mRcRateRoll = null;
		target.mRcRatePitch = null;
		target.mRcRateYaw = null;
		target.mRateRoll = null;
		target.mRatePitch = null;
		target.mRateYaw = null;
		target.mRateCurveRoll = null;
		target.mRateCurvePitch = null;
		target.mRateCurveYaw = null;
	}
}
