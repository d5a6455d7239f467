/*
 * Binds four views (a scroll view, a log text view, a command input and an exit button) from the
 * inflated layout into the fragment's package-visible fields and clears them again in unbind.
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

public class RaceflightOneCliFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; null afterwards, which marks the binding as released.
   */
  private RaceflightOneCliFragment target;

  @UiThread
  public RaceflightOneCliFragment_ViewBinding(RaceflightOneCliFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent from the layout or
    // the view is not of the requested type.
    target.cliLogScrollView = Utils.findRequiredViewAsType(source, R.id.cliLogScrollView, "field 'cliLogScrollView'", ScrollView.class);
    target.cliLog = Utils.findRequiredViewAsType(source, R.id.cliLog, "field 'cliLog'", TextView.class);
    target.cliCommand = Utils.findRequiredViewAsType(source, R.id.cliCommand, "field 'cliCommand'", EditText.class);
    target.cliExit = Utils.findRequiredViewAsType(source, R.id.cliExit, "field 'cliExit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RaceflightOneCliFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so even a partly completed unbind
    // counts as released.
    this.target = null;

    target.cliLogScrollView = null;
    target.cliLog = null;
    target.cliCommand = null;
    target.cliExit = null;
  }
}
