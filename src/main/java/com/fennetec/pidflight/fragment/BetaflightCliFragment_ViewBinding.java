/*
 * Attaches BetaflightCliFragment's four view fields and releases them for ButterKnife. The
 * constructor looks up each id in the inflated view and casts it to the field's type. unbind nulls
 * the fields. The fragment keeps the Unbinder returned by ButterKnife.bind and calls unbind in
 * onDestroyView, so the fields are usable only between view creation and view destruction.
 */
package com.fennetec.pidflight.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennetec.pidflight.R;

public class BetaflightCliFragment_ViewBinding implements Unbinder {
  private BetaflightCliFragment target;

  @UiThread
  public BetaflightCliFragment_ViewBinding(BetaflightCliFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws at bind time. The field description is used
    // in that error message.
    target.cliLogScrollView = Utils.findRequiredViewAsType(source, R.id.cliLogScrollView, "field 'cliLogScrollView'", ScrollView.class);
    target.cliLog = Utils.findRequiredViewAsType(source, R.id.cliLog, "field 'cliLog'", TextView.class);
    target.cliCommand = Utils.findRequiredViewAsType(source, R.id.cliCommand, "field 'cliCommand'", EditText.class);
    target.cliExit = Utils.findRequiredViewAsType(source, R.id.cliExit, "field 'cliExit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BetaflightCliFragment target = this.target;
    // target is cleared before the fields are nulled, so a second unbind call throws
    // IllegalStateException instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cliLogScrollView = null;
    target.cliLog = null;
    target.cliCommand = null;
    target.cliExit = null;
  }
}
