// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.Chart (MPAndroidChart is not
// served here): the base chart View. It keeps the axes, description, legend, marker and listener,
// scales data units to the plot area (the view less its offsets), draws axes, labels and grid
// plainly, and selects the entry nearest a tap.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * The plot area is fixed margins here (8dp, plus one text line under it when x labels show) or the
 * set viewport offsets. MPAndroidChart instead fits the area around axis labels, legend and
 * description. In this stub the y labels are drawn inside the plot area and the description is
 * never drawn.
 */
public abstract class Chart extends View {
    private static final ValueFormatter VALUES = new ValueFormatter() {
    };
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private IMarker marker;
    private OnChartValueSelectedListener selectionListener;
    /**
     * MPAndroidChart's default text is "No chart data available."; this stub shows "No data".
     */
    private String noDataText = "No data";
    private float[] offsets;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;

    protected Highlight highlighted;
    protected final RectF content = new RectF();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The chart's data, or null. */
    protected abstract ChartData<? extends IDataSet<? extends Entry>> chartData();

    /** Extra x room on each side of the data, in x units. */
    protected abstract float xSpace();

    /** The lowest y the left and right axes show when not fixed, given the data's lowest y. */
    protected abstract float yBottom(float dataYMin);

    protected abstract void drawData(Canvas canvas);

    /** The entry a tap at (px, py) selects, or null. */
    protected abstract Highlight pick(float px, float py);

    // --- settings ---

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** Fixed space in pixels between the view's edges and the plot area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** Kept only: the stand-in neither drags nor zooms. */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Stored only, like the pinch-zoom flag below: nothing in this stub reads either, while in
     * MPAndroidChart they turn on scaling gestures.
     */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** No animation: the chart is simply drawn again. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** Call after the data changed: the ranges are taken again and the chart redrawn. */
    public void notifyDataSetChanged() {
        prepare();
        invalidate();
    }

    /**
     * Gives the whole x axis range, since this stub never zooms or scrolls; in MPAndroidChart it
     * is the lowest x currently on screen.
     */
    public float getLowestVisibleX() {
        prepare();
        return xAxis.mAxisMinimum;
    }

    public float getHighestVisibleX() {
        prepare();
        return xAxis.mAxisMaximum;
    }

    /** The entry's point in pixels on this view; callers may hand it back with recycleInstance. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        prepare();
        return MPPointF.getInstance(xPx(e.getX()), yPx(e.getY(), axis == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft));
    }

    // --- scaling ---

    /** Plot area and axis ranges from the current size, offsets and data. */
    protected void prepare() {
        float d = getResources().getDisplayMetrics().density;
        if (offsets != null) {
            content.set(offsets[0], offsets[1], getWidth() - offsets[2], getHeight() - offsets[3]);
        } else {
            float bottom = 8 * d + (xLabelsShown() ? textPaint.getTextSize() + 4 * d : 0);
            content.set(8 * d, 8 * d, getWidth() - 8 * d, getHeight() - bottom);
        }
        ChartData<?> data = chartData();
        if (data == null) return;
        xAxis.calculate(data.getXMin() - xSpace(), data.getXMax() + xSpace());
        float yMin = yBottom(data.getYMin());
        float yMax = data.getYMax() + (data.getYMax() - yMin) * 0.1f;
        axisLeft.calculate(yMin, yMax);
        axisRight.calculate(yMin, yMax);
    }

    protected float xPx(float x) {
        return content.left + (x - xAxis.mAxisMinimum) / xAxis.mAxisRange * content.width();
    }

    protected float yPx(float y, YAxis axis) {
        return content.bottom - (y - axis.mAxisMinimum) / axis.mAxisRange * content.height();
    }

    private boolean xLabelsShown() {
        return xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
    }

    // --- drawing ---

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ChartData<?> data = chartData();
        if (data == null || data.getEntryCount() == 0) {
            if (noDataText != null) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        prepare();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawAxes(canvas);
        drawData(canvas);
        // This stub draws the legend at the top left inside the plot area, where MPAndroidChart by
        // default places it below the chart.
        if (legend.isEnabled()) drawLegend(canvas, data);
        if (marker != null && highlighted != null) {
            Entry e = data.getEntryForHighlight(highlighted);
            if (e != null) {
                marker.refreshContent(e, highlighted);
                // The marker is placed by the left axis even for an entry of a set on the right
                // axis; MPAndroidChart positions it by the set's own axis.
                marker.draw(canvas, xPx(e.getX()), yPx(e.getY(), axisLeft));
            }
        }
    }

    private void drawAxes(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.LTGRAY);
        if (xAxis.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            float labelY = getHeight() - content.bottom >= textPaint.getTextSize()
                    ? content.bottom + textPaint.getTextSize() : content.bottom - 2;
            for (float v : xAxis.labelValues()) {
                float x = xPx(v);
                if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(x, content.top, x, content.bottom, paint);
                if (xAxis.isDrawLabelsEnabled()) {
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v), x, labelY, textPaint);
                }
            }
            if (xAxis.isDrawAxisLineEnabled()) canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        drawYAxis(canvas, axisLeft, content.left, Paint.Align.LEFT);
        drawYAxis(canvas, axisRight, content.right, Paint.Align.RIGHT);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float lineX, Paint.Align align) {
        if (!axis.isEnabled()) return;
        textPaint.setTextAlign(align);
        float labelX = align == Paint.Align.LEFT ? content.left + 2 : content.right - 2;
        for (float v : axis.labelValues()) {
            float y = yPx(v, axis);
            if (axis.isDrawGridLinesEnabled()) canvas.drawLine(content.left, y, content.right, y, paint);
            if (axis.isDrawLabelsEnabled()) canvas.drawText(axis.getValueFormatter().getFormattedValue(v), labelX, y - 2, textPaint);
        }
        if (axis.isDrawAxisLineEnabled()) canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
    }

    private void drawLegend(Canvas canvas, ChartData<?> data) {
        float size = textPaint.getTextSize();
        float x = content.left + 4;
        float y = content.top + size;
        textPaint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<?> set = data.getDataSetByIndex(i);
            paint.setColor(set.getColor(0));
            canvas.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, paint);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x + size, y, textPaint);
            x += size * 2 + textPaint.measureText(label);
        }
    }

    /** Value text for an entry, as the data's values are drawn. */
    protected String valueText(float value) {
        return VALUES.getFormattedValue(value);
    }

    // --- touch ---

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || chartData() == null) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            prepare();
            Highlight h = pick(event.getX(), event.getY());
            if (h == null || sameEntry(h, highlighted)) {
                highlighted = null;
                if (selectionListener != null) selectionListener.onNothingSelected();
            } else {
                highlighted = h;
                if (selectionListener != null) selectionListener.onValueSelected(chartData().getEntryForHighlight(h), h);
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private static boolean sameEntry(Highlight a, Highlight b) {
        return b != null && a.getX() == b.getX() && a.getDataSetIndex() == b.getDataSetIndex();
    }
}
