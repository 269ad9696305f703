// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.MarkerView (MPAndroidChart
// is not served here): a marker made from a layout, drawn at the selected entry and kept inside
// its chart.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout implements IMarker {
    private final MPPointF offset = new MPPointF();
    private final MPPointF drawOffset = new MPPointF();
    private Chart chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    public Chart getChartView() {
        return chartView;
    }

    public void setChartView(Chart chart) {
        chartView = chart;
    }

    /** Where the marker's top-left sits relative to the entry's point; (0, 0) by default. */
    @Override
    public MPPointF getOffset() {
        return offset;
    }

    /** getOffset(), moved so the marker stays inside the chart view. */
    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF o = getOffset();
        drawOffset.x = o.x;
        drawOffset.y = o.y;
        if (chartView != null) {
            if (posX + drawOffset.x < 0) drawOffset.x = -posX;
            else if (posX + drawOffset.x + getWidth() > chartView.getWidth()) drawOffset.x = chartView.getWidth() - posX - getWidth();
            if (posY + drawOffset.y < 0) drawOffset.y = -posY;
            else if (posY + drawOffset.y + getHeight() > chartView.getHeight()) drawOffset.y = chartView.getHeight() - posY - getHeight();
        }
        return drawOffset;
    }

    /** Subclasses fill their views, then call this so the marker is measured again. */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF o = getOffsetForDrawingAtPoint(posX, posY);
        int saved = canvas.save();
        canvas.translate(posX + o.x, posY + o.y);
        draw(canvas);
        canvas.restoreToCount(saved);
    }

    private void measureAndLayout() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
