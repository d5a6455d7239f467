// A small replacement for BottomSheetBuilder's BottomSheetBuilder, only the members this app
// calls: it inflates a menu resource and builds a BottomSheetMenuDialog listing the menu's visible
// items (icon tinted, title); a tap closes the sheet and hands the MenuItem to the listener. Only
// the list layout is built, so the mode is only stored.
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;

public class BottomSheetBuilder {

    private final Context mContext;
    private final int mTheme;
    private int mMode;
    private int mMenuRes;
    private int mIconTintColorRes;
    private boolean mExpandOnStart;
    private BottomSheetItemClickListener mItemClickListener;

    public BottomSheetBuilder(Context context, int theme) {
        mContext = context;
        mTheme = theme;
    }

    public BottomSheetBuilder setMode(int mode) {
        mMode = mode;
        return this;
    }

    public BottomSheetBuilder setMenu(int menuRes) {
        mMenuRes = menuRes;
        return this;
    }

    public BottomSheetBuilder setIconTintColorResource(int colorRes) {
        mIconTintColorRes = colorRes;
        return this;
    }

    public BottomSheetBuilder expandOnStart(boolean expand) {
        mExpandOnStart = expand;
        return this;
    }

    public BottomSheetBuilder setItemClickListener(BottomSheetItemClickListener listener) {
        mItemClickListener = listener;
        return this;
    }

    public BottomSheetMenuDialog createDialog() {
        final BottomSheetMenuDialog dialog = new BottomSheetMenuDialog(mContext, mTheme);
        Context context = dialog.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        MenuBuilder menu = new MenuBuilder(context);
        new SupportMenuInflater(context).inflate(mMenuRes, menu);

        TypedArray a = context.obtainStyledAttributes(
                new int[] { android.R.attr.selectableItemBackground });
        int itemBackground = a.getResourceId(0, 0);
        a.recycle();

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
        // Only top-level items become rows, so a submenu shows as one row with its own title,
        // whereas the library lists a submenu's title as a header above its items and separates
        // groups with dividers.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight((int) (48 * density));
            row.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
            row.setCompoundDrawablePadding((int) (32 * density));
            row.setBackgroundResource(itemBackground);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = icon.mutate();
                if (mIconTintColorRes != 0) {
                    icon.setColorFilter(ContextCompat.getColor(context, mIconTintColorRes),
                            PorterDuff.Mode.SRC_IN);
                }
                row.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (mItemClickListener != null) {
                        mItemClickListener.onBottomSheetItemClick(item);
                    }
                }
            });
            list.addView(row);
        }
        dialog.setContentView(list);
        dialog.setExpandOnStart(mExpandOnStart);
        return dialog;
    }
}
