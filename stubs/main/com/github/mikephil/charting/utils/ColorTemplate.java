// A small replacement for MPAndroidChart's ColorTemplate, only the member this app calls.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    private ColorTemplate() {
    }

    /** Turns "#RRGGBB" into an opaque colour int. */
    public static int rgb(String hex) {
        int color = Integer.parseInt(hex.replace("#", ""), 16);
        return 0xFF000000 | color;
    }
}
