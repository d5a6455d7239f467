// A small replacement for MPAndroidChart's LineChart, only the members this app calls: a View that
// keeps its LineData and draws each data set's entries as a polyline in the set's colour and line
// width, scaled to the data's x / y range, with the left axis labels and grid, the x range labels
// and the legend when those are enabled. It does no touch handling, so the drag and scale switches
// are only stored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.renderer.LegendRenderer;

import java.util.List;
import java.util.Locale;

public class LineChart extends View {

    private static final int Y_LABEL_COUNT = 5;

    /**
     * Kept only for its switch and never drawn, whereas MPAndroidChart draws a default description
     * label while it is enabled.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final LegendRenderer mLegendRenderer = new LegendRenderer(mLegend);
    private final YAxis mAxisLeft = new YAxis();
    private final XAxis mXAxis = new XAxis();
    private LineData mData;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();
    private final Path mPath = new Path();
    private final float mDensity;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mFillPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        mGridPaint.setColor(Color.LTGRAY);
        mGridPaint.setStrokeWidth(mDensity);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public LegendRenderer getLegendRenderer() {
        return mLegendRenderer;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setData(LineData data) {
        mData = data;
        if (data != null) {
            data.notifyDataChanged();
        }
        mLegendRenderer.computeLegend(data);
        invalidate();
    }

    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No data or no entries leaves the view blank, where MPAndroidChart shows its no-data
        // text.
        if (mData == null || mData.getEntryCount() == 0) {
            return;
        }
        float textSize = mTextPaint.getTextSize();
        float gap = 4 * mDensity;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight() - gap;
        float top = getPaddingTop() + textSize;
        float bottom = getHeight() - getPaddingBottom();

        // The exact data range spans the plot height with no extra space, unlike MPAndroidChart's
        // y axis, which pads the range at top and bottom.
        float yMin = mData.getYMin();
        float yMax = mData.getYMax();
        if (yMin == yMax) {
            yMin -= 1;
            yMax += 1;
        }
        float xMin = mData.getXMin();
        float xMax = mData.getXMax();
        if (xMin == xMax) {
            xMin -= 1;
            xMax += 1;
        }

        // Legend rows at the bottom, wrapped to the width.
        List<Integer> legendColors = mLegend.getColors();
        List<String> legendLabels = mLegend.getLabels();
        boolean drawLegend = mLegend.isEnabled() && !legendLabels.isEmpty();
        if (drawLegend) {
            mTextPaint.setTypeface(mLegend.getTypeface());
            float lineHeight = textSize + 2 * gap;
            bottom -= legendRows(legendLabels, left, getWidth() - getPaddingRight(), textSize, gap)
                    * lineHeight;
            float x = left;
            float y = bottom + lineHeight - gap;
            for (int i = 0; i < legendLabels.size(); i++) {
                String label = legendLabels.get(i) == null ? "" : legendLabels.get(i);
                float width = legendEntryWidth(label, textSize, gap);
                if (x > left && x + width > getWidth() - getPaddingRight()) {
                    x = left;
                    y += lineHeight;
                }
                mFillPaint.setColor(legendColors.get(i));
                canvas.drawRect(x, y - textSize, x + textSize, y, mFillPaint);
                canvas.drawText(label, x + textSize + gap, y, mTextPaint);
                x += width;
            }
        }

        if (mXAxis.isEnabled()) {
            bottom -= textSize + gap;
        }

        if (mAxisLeft.isEnabled()) {
            mTextPaint.setTypeface(mAxisLeft.getTypeface());
            float labelWidth = 0;
            // Always five labels at even steps of the exact range, e.g. 0 to 100 gives 0, 25, 50,
            // 75, 100, while MPAndroidChart picks rounded steps.
            for (int i = 0; i < Y_LABEL_COUNT; i++) {
                labelWidth = Math.max(labelWidth, mTextPaint.measureText(
                        format(yMin + (yMax - yMin) * i / (Y_LABEL_COUNT - 1), yMax - yMin)));
            }
            left += labelWidth + gap;
            for (int i = 0; i < Y_LABEL_COUNT; i++) {
                float value = yMin + (yMax - yMin) * i / (Y_LABEL_COUNT - 1);
                float y = bottom - (bottom - top) * i / (Y_LABEL_COUNT - 1);
                canvas.drawLine(left, y, right, y, mGridPaint);
                String text = format(value, yMax - yMin);
                canvas.drawText(text, left - gap - mTextPaint.measureText(text), y + textSize / 3,
                        mTextPaint);
            }
        }

        // Only the two end labels are drawn, below the plot, with no vertical grid lines;
        // MPAndroidChart spreads x labels along the axis, at the top by default.
        if (mXAxis.isEnabled()) {
            mTextPaint.setTypeface(mXAxis.getTypeface());
            String minText = format(xMin, xMax - xMin);
            String maxText = format(xMax, xMax - xMin);
            canvas.drawText(minText, left, bottom + gap + textSize, mTextPaint);
            canvas.drawText(maxText, right - mTextPaint.measureText(maxText), bottom + gap + textSize,
                    mTextPaint);
        }

        mTextPaint.setTypeface(null);
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            mPath.reset();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float px = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
                float py = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
                if (i == 0) {
                    mPath.moveTo(px, py);
                } else {
                    mPath.lineTo(px, py);
                }
                if (set.isDrawCirclesEnabled()) {
                    mFillPaint.setColor(set.getColor());
                    canvas.drawCircle(px, py, 2 * mDensity, mFillPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(format(e.getY(), yMax - yMin), px, py - gap, mTextPaint);
                }
            }
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(set.getLineWidth() * mDensity);
            canvas.drawPath(mPath, mLinePaint);
        }
    }

    private float legendEntryWidth(String label, float textSize, float gap) {
        return textSize + gap + mTextPaint.measureText(label) + 3 * gap;
    }

    private int legendRows(List<String> labels, float start, float end, float textSize, float gap) {
        int rows = 1;
        float x = start;
        for (String label : labels) {
            float width = legendEntryWidth(label == null ? "" : label, textSize, gap);
            if (x > start && x + width > end) {
                x = start;
                rows++;
            }
            x += width;
        }
        return rows;
    }

    private static String format(float value, float range) {
        return range >= 5 ? String.valueOf(Math.round(value))
                : String.format(Locale.US, "%.1f", value);
    }
}
