/*
 * Binds the helper fragment's four view fields to the views in its inflated layout, and clears
 * them again. The constructor looks each view up by id and expected type, and unbind sets the
 * fields back to null.
 */
package com.fennetec.pidflight.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennetec.pidflight.R;

public class BetaflightCliHelperFragment_ViewBinding implements Unbinder {
    private BetaflightCliHelperFragment target;

    @UiThread
    public BetaflightCliHelperFragment_ViewBinding(BetaflightCliHelperFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with the quoted field name when the view is missing or has
        // another type.
        target.mPlaceholder = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mPlaceholder'", LinearLayout.class);
        target.mLoader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'mLoader'", LinearLayout.class);
        target.mCliCommandRecyclerView = Utils.findRequiredViewAsType(source, R.id.cliCommandRecyclerView, "field 'mCliCommandRecyclerView'", RecyclerView.class);
        target.mCliHelperStart = Utils.findRequiredViewAsType(source, R.id.cliHelperStart, "field 'mCliHelperStart'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BetaflightCliHelperFragment target = this.target;
        // target is dropped first, so a second unbind call throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPlaceholder = null;
        target.mLoader = null;
        target.mCliCommandRecyclerView = null;
        target.mCliHelperStart = null;
    }
}
