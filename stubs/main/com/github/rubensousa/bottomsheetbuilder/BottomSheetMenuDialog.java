// A small replacement for BottomSheetBuilder's BottomSheetMenuDialog, only what this app calls: a
// design-library BottomSheetDialog that, when asked, opens fully expanded.
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

public class BottomSheetMenuDialog extends BottomSheetDialog {

    private boolean mExpandOnStart;

    public BottomSheetMenuDialog(Context context, int theme) {
        super(context, theme);
    }

    void setExpandOnStart(boolean expand) {
        mExpandOnStart = expand;
    }

    @Override
    protected void onStart() {
        super.onStart();
        View sheet = findViewById(android.support.design.R.id.design_bottom_sheet);
        if (mExpandOnStart && sheet != null) {
            BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
