// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (MPAndroidChart is
// not served here): when enabled, the chart writes its data sets' labels at the top left of the plot.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
