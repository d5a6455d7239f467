/*
 * Fills KissFragment's tab strip and pager fields from the inflated view and clears them again on
 * unbind. Each lookup throws if its id is missing or names a view of another type. unbind may run
 * only once, because a second call finds target already null and throws.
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
 * Binds KissFragment's views after inflation and clears them on unbind.
 */
public class KissFragment_ViewBinding implements Unbinder {
  private KissFragment target;

  @UiThread
  public KissFragment_ViewBinding(KissFragment target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KissFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind fail at once.
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
  }
}
