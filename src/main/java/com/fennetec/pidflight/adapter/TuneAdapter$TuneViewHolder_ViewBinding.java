/*
 * Connects the five views of a tune row to TuneViewHolder's fields and nulls them on unbind. Each
 * id must exist in the row layout or the lookup throws, so renaming an id in the layout needs the
 * matching change here.
 */
package com.fennetec.pidflight.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennetec.pidflight.R;

public class TuneAdapter$TuneViewHolder_ViewBinding implements Unbinder {
  private TuneAdapter.TuneViewHolder target;

  @UiThread
  public TuneAdapter$TuneViewHolder_ViewBinding(TuneAdapter.TuneViewHolder target, View source) {
    this.target = target;

    // The field is named tuneFirmwareBox but its layout id is tuneFirmware; the id drives the
    // lookup, not the field name.
    target.tuneFirmwareBox = Utils.findRequiredViewAsType(source, R.id.tuneFirmware, "field 'tuneFirmwareBox'", LinearLayout.class);
    target.tuneFirmwareLogo = Utils.findRequiredViewAsType(source, R.id.tuneFirmwareLogo, "field 'tuneFirmwareLogo'", ImageView.class);
    target.tuneFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.tuneFirmwareVersion, "field 'tuneFirmwareVersion'", TextView.class);
    target.tuneName = Utils.findRequiredViewAsType(source, R.id.tuneName, "field 'tuneName'", TextView.class);
    target.tuneCreatedDate = Utils.findRequiredViewAsType(source, R.id.tuneCreatedDate, "field 'tuneCreatedDate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TuneAdapter.TuneViewHolder target = this.target;
    // Guards against a second unbind, since the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tuneFirmwareBox = null;
    target.tuneFirmwareLogo = null;
    target.tuneFirmwareVersion = null;
    target.tuneName = null;
    target.tuneCreatedDate = null;
  }
}
