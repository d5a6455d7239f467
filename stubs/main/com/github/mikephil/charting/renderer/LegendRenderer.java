// A small replacement for MPAndroidChart's LegendRenderer, only the member this app calls: it
// fills the legend with the colour and label of each data set.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LegendRenderer {

    private final Legend mLegend;

    public LegendRenderer(Legend legend) {
        mLegend = legend;
    }

    public void computeLegend(LineData data) {
        List<Integer> colors = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                colors.add(set.getColor());
                labels.add(set.getLabel());
            }
        }
        mLegend.setEntries(colors, labels);
    }
}
