// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter
// (MPAndroidChart is not served here): turns an axis value into its label.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    /** By default whole numbers without decimals, others with one. */
    public String getFormattedValue(float value) {
        if (value == Math.rint(value)) return String.valueOf((long) value);
        return String.format(java.util.Locale.ROOT, "%.1f", value);
    }
}
