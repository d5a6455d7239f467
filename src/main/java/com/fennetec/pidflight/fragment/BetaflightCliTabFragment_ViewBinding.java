/*
 * Butter Knife binding for BetaflightCliTabFragment: the constructor looks up the tab strip, the
 * pager and the loading view in an inflated layout and stores them in the fragment's fields, and
 * unbind nulls those fields again.
 */
package com.fennetec.pidflight.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennetec.pidflight.R;

/**
 * Binds BetaflightCliTabFragment's views after inflation and clears them on unbind.
 */
public class BetaflightCliTabFragment_ViewBinding implements Unbinder {
  private BetaflightCliTabFragment target;

  @UiThread
  public BetaflightCliTabFragment_ViewBinding(BetaflightCliTabFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type, with the quoted field name in the message.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'loader'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BetaflightCliTabFragment target = this.target;
    // A second unbind call fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.loader = null;
  }
}
