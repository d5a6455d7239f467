package com.fennetec.pidflight.util;

import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Keeps a typed whole number inside min..max. Widened to take in 0, so that the first digits of a
 * number inside the range (or a lone minus sign where negatives are allowed) can be typed. Given
 * to a MaterialDialog as its show listener, it filters the dialog's input field.
 */
public class InputFilterMinMax implements InputFilter, DialogInterface.OnShowListener {
    private final int min;
    private final int max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty() || (result.equals("-") && min < 0)) {
            return null;
        }
        try {
            int value = Integer.parseInt(result);
            if (value >= Math.min(min, 0) && value <= Math.max(max, 0)) {
                return null;
            }
        } catch (NumberFormatException ignored) {
        }
        return "";
    }

    @Override
    public void onShow(DialogInterface dialog) {
        ((MaterialDialog) dialog).getInputEditText().setFilters(new InputFilter[] {this});
    }
}
