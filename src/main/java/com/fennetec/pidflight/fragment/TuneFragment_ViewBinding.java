/*
 * Binds the three view fields of a TuneFragment to views found by id under a given root, and
 * clears them again on unbind. The constructor is marked to run on the UI thread, and each lookup
 * throws if the view is missing or of the wrong type.
 */
package com.fennetec.pidflight.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennetec.pidflight.R;

public class TuneFragment_ViewBinding implements Unbinder {
  private TuneFragment target;

  @UiThread
  public TuneFragment_ViewBinding(TuneFragment target, View source) {
    this.target = target;

    target.mPlaceholder = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mPlaceholder'", TextView.class);
    target.mTuneRecyclerView = Utils.findRequiredViewAsType(source, R.id.tuneRecyclerView, "field 'mTuneRecyclerView'", RecyclerView.class);
    target.mButtonSaveTune = Utils.findRequiredViewAsType(source, R.id.buttonSaveTune, "field 'mButtonSaveTune'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TuneFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaceholder = null;
    target.mTuneRecyclerView = null;
    target.mButtonSaveTune = null;
  }
}
