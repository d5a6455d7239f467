// A small replacement for MPAndroidChart's Legend: the colour and label of each data set, drawn
// under the plot. Only the members this app calls, plus what the chart reads to draw it.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {

    private final List<Integer> mColors = new ArrayList<>();
    private final List<String> mLabels = new ArrayList<>();

    public void setEntries(List<Integer> colors, List<String> labels) {
        mColors.clear();
        mColors.addAll(colors);
        mLabels.clear();
        mLabels.addAll(labels);
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public List<String> getLabels() {
        return mLabels;
    }
}
