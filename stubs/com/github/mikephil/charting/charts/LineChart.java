// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (MPAndroidChart is
// not served here): draws each data set as a straight or cubic polyline, optionally filled down to
// its fill position and with circles, and selects the point nearest a tap.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Only straight and cubic lines are drawn: any other mode, such as stepped, comes out as straight
 * segments here, unlike MPAndroidChart, and data sets that are not LineDataSet are skipped.
 */
public class LineChart extends Chart implements LineDataProvider {
    private LineData data;
    private float maxHighlightDistance = 500f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    /** How far (dp) from a point a tap may be and still select it. */
    public void setMaxHighlightDistance(float distanceDp) {
        maxHighlightDistance = distanceDp;
    }

    @Override
    protected ChartData<ILineDataSet> chartData() {
        return data;
    }

    @Override
    protected float xSpace() {
        return 0;
    }

    @Override
    protected float yBottom(float dataYMin) {
        return dataYMin - (data.getYMax() - dataYMin) * 0.1f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        int saved = canvas.save();
        canvas.clipRect(content);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            if (!(data.getDataSetByIndex(i) instanceof LineDataSet)) continue;
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
            int n = set.getEntryCount();
            if (n == 0) continue;
            float[] xs = new float[n], ys = new float[n];
            for (int j = 0; j < n; j++) {
                xs[j] = xPx(set.getEntryForIndex(j).getX());
                ys[j] = yPx(set.getEntryForIndex(j).getY(), getAxisLeft());
            }
            Path line = new Path();
            line.moveTo(xs[0], ys[0]);
            float k = set.getCubicIntensity();
            for (int j = 1; j < n; j++) {
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    int before = Math.max(j - 2, 0), after = Math.min(j + 1, n - 1);
                    line.cubicTo(xs[j - 1] + (xs[j] - xs[before]) * k, ys[j - 1] + (ys[j] - ys[before]) * k,
                            xs[j] - (xs[after] - xs[j - 1]) * k, ys[j] - (ys[after] - ys[j - 1]) * k, xs[j], ys[j]);
                } else {
                    line.lineTo(xs[j], ys[j]);
                }
            }
            if (set.isDrawFilledEnabled()) {
                float fillY = set.getFillFormatter() == null ? getAxisLeft().mAxisMinimum
                        : set.getFillFormatter().getFillLinePosition(set, this);
                Path fill = new Path(line);
                fill.lineTo(xs[n - 1], yPx(fillY, getAxisLeft()));
                fill.lineTo(xs[0], yPx(fillY, getAxisLeft()));
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < n; j++) {
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    // Circles are solid in this stub; MPAndroidChart by default draws them with a
                    // hole in the middle.
                    canvas.drawCircle(xs[j], ys[j], set.getCircleRadius() * density, paint);
                }
                if (data.isDrawValuesEnabled()) {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(valueText(set.getEntryForIndex(j).getY()), xs[j], ys[j] - 6 * density, textPaint);
                }
            }
            Entry e = highlighted != null && highlighted.getDataSetIndex() == i ? data.getEntryForHighlight(highlighted) : null;
            if (e != null) {
                paint.setStrokeWidth(density);
                paint.setColor(set.getHighLightColor());
                float x = xPx(e.getX()), y = yPx(e.getY(), getAxisLeft());
                if (set.isVerticalHighlightIndicatorEnabled()) canvas.drawLine(x, content.top, x, content.bottom, paint);
                if (set.isHorizontalHighlightIndicatorEnabled()) canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        canvas.restoreToCount(saved);
    }

    @Override
    protected Highlight pick(float px, float py) {
        Highlight best = null;
        double bestDistance = maxHighlightDistance * getResources().getDisplayMetrics().density;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                // This stub takes the nearest point by straight pixel distance over all sets,
                // whereas MPAndroidChart first narrows to the entries closest in x and only then
                // compares distances.
                double distance = Math.hypot(xPx(e.getX()) - px, yPx(e.getY(), getAxisLeft()) - py);
                if (distance <= bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }
}
