// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (MPAndroidChart is
// not served here): draws each entry as a rectangle barWidth x units wide from 0 to its y
// (stacked entries part by part, one colour each) and selects the bar nearest a tap.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Each bar is drawn from zero to its value, with stacked parts laid one on another, and a tap
 * selects the bar nearest in x alone. Unlike MPAndroidChart, the selection shows as a fixed
 * translucent black over the bar, whatever highlight colour and alpha the data set carries.
 */
public class BarChart extends Chart {
    private BarData data;
    private boolean highlightFullBar;
    private boolean drawValueAboveBar = true;
    private final RectF bar = new RectF();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    public boolean isHighlightFullBarEnabled() {
        return highlightFullBar;
    }

    /** Kept only: a selection always covers the whole bar here. */
    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBar = enabled;
    }

    /** Values (when the data draws them) above the bar's top, or just inside it. */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** The entry's whole bar in pixels on this view. */
    public void getBarBounds(BarEntry e, RectF outputRect) {
        prepare();
        if (data == null) {
            outputRect.setEmpty();
            return;
        }
        float half = data.getBarWidth() / 2;
        outputRect.set(xPx(e.getX() - half), yPx(Math.max(e.getY(), 0), getAxisLeft()),
                xPx(e.getX() + half), yPx(Math.min(e.getY(), 0), getAxisLeft()));
    }

    @Override
    protected ChartData<IBarDataSet> chartData() {
        return data;
    }

    @Override
    protected float xSpace() {
        return data == null ? 0 : data.getBarWidth() / 2;
    }

    @Override
    protected float yBottom(float dataYMin) {
        return Math.min(0, dataYMin);
    }

    @Override
    protected void drawData(Canvas canvas) {
        int saved = canvas.save();
        canvas.clipRect(content);
        paint.setStyle(Paint.Style.FILL);
        float half = data.getBarWidth() / 2;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float left = xPx(e.getX() - half), right = xPx(e.getX() + half);
                float[] parts = e.getYVals();
                if (parts == null) {
                    paint.setColor(set.getColor(j));
                    getBarBounds(e, bar);
                    canvas.drawRect(bar, paint);
                } else {
                    float base = 0;
                    for (int k = 0; k < parts.length; k++) {
                        paint.setColor(set.getColor(k));
                        canvas.drawRect(left, yPx(base + parts[k], getAxisLeft()), right, yPx(base, getAxisLeft()), paint);
                        base += parts[k];
                    }
                    getBarBounds(e, bar);
                }
                if (highlighted != null && highlighted.getDataSetIndex() == i && highlighted.getX() == e.getX()) {
                    paint.setColor(Color.argb(60, 0, 0, 0));
                    canvas.drawRect(bar, paint);
                }
                if (data.isDrawValuesEnabled()) {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    float y = drawValueAboveBar ? bar.top - 4 : bar.top + textPaint.getTextSize() + 2;
                    canvas.drawText(valueText(e.getY()), bar.centerX(), y, textPaint);
                }
            }
        }
        canvas.restoreToCount(saved);
    }

    @Override
    protected Highlight pick(float px, float py) {
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float distance = Math.abs(xPx(e.getX()) - px);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }
}
