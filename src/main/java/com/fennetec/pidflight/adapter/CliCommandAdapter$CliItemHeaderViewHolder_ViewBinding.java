/*
 * Binds a section header row's icon image view and title text view to the header holder, and
 * releases them on unbind. Each lookup goes through Utils.findRequiredViewAsType, which checks the
 * found view against the given class.
 */
package com.fennetec.pidflight.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennetec.pidflight.R;

public class CliCommandAdapter$CliItemHeaderViewHolder_ViewBinding implements Unbinder {
  private CliCommandAdapter.CliItemHeaderViewHolder target;

  @UiThread
  public CliCommandAdapter$CliItemHeaderViewHolder_ViewBinding(
      CliCommandAdapter.CliItemHeaderViewHolder target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the id is missing from the row
    // view.
    target.sectionIcon = Utils.findRequiredViewAsType(source, R.id.sectionIcon, "field 'sectionIcon'", ImageView.class);
    target.sectionTitle = Utils.findRequiredViewAsType(source, R.id.sectionTitle, "field 'sectionTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CliCommandAdapter.CliItemHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionIcon = null;
    target.sectionTitle = null;
  }
}
