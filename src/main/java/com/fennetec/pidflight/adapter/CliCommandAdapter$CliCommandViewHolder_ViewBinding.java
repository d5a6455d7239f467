/*
 * Wires the name and current-value text views of a CLI command row into the holder's fields, and
 * clears them again on unbind. The constructor fills the fields from the row view, and unbind
 * drops both the target and the views.
 */
package com.fennetec.pidflight.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennetec.pidflight.R;

public class CliCommandAdapter$CliCommandViewHolder_ViewBinding implements Unbinder {
  private CliCommandAdapter.CliCommandViewHolder target;

  @UiThread
  public CliCommandAdapter$CliCommandViewHolder_ViewBinding(CliCommandAdapter.CliCommandViewHolder target,
      View source) {
    this.target = target;

    target.commandName = Utils.findRequiredViewAsType(source, R.id.commandName, "field 'commandName'", TextView.class);
    target.commandCurrentValue = Utils.findRequiredViewAsType(source, R.id.commandCurrentValue, "field 'commandCurrentValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CliCommandAdapter.CliCommandViewHolder target = this.target;
    // Because target is nulled before the fields are cleared, a second unbind fails here instead
    // of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commandName = null;
    target.commandCurrentValue = null;
  }
}
