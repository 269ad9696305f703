// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarDataSet (MPAndroidChart is
// not served here): a series of bars; with stacked entries each colour is one stack part.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private String[] stackLabels = new String[0];
    private boolean drawIcons = true;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public String[] getStackLabels() {
        return stackLabels;
    }

    public void setStackLabels(String[] labels) {
        stackLabels = labels == null ? new String[0] : labels;
    }

    /** Kept only: the stand-in entries carry no icons. */
    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }
}
