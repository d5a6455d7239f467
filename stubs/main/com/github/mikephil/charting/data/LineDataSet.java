// A small replacement for MPAndroidChart's LineDataSet: a labelled list of entries drawn as one
// line, with its colour, line width and point circle / value text switches. Only the members this
// app calls, plus the getters the chart draws from.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    private final List<Entry> mEntries = new ArrayList<>();
    private String mLabel;
    private int mColor = Color.BLUE;
    private float mLineWidth = 1f;
    private boolean mDrawCircles = true;
    private boolean mDrawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        if (entries != null) {
            mEntries.addAll(entries);
        }
        mLabel = label;
    }

    public void addEntry(Entry entry) {
        mEntries.add(entry);
    }

    public void clear() {
        mEntries.clear();
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    /** Width in dp. */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
