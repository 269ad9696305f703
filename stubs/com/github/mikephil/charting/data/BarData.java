// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarData (MPAndroidChart is not
// served here): the bar data sets of a BarChart and the bar width in x units.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    private float barWidth = 0.85f;

    public BarData(IBarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }
}
