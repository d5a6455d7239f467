/*
 * Fills RaceflightOneFragment's pager and tab strip fields from the inflated view and clears them
 * on unbind. Each lookup throws if its id is missing or has another view type. The binding holds
 * its target until unbind, and a second unbind throws because target is then null.
 */
package com.fennetec.pidflight.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennetec.pidflight.R;

/**
 * Binds RaceflightOneFragment's views after inflation and clears them on unbind.
 */
public class RaceflightOneFragment_ViewBinding implements Unbinder {
  private RaceflightOneFragment target;

  @UiThread
  public RaceflightOneFragment_ViewBinding(RaceflightOneFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RaceflightOneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at once.
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
  }
}
