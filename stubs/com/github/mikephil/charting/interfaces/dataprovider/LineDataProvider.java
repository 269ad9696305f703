// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
// (MPAndroidChart is not served here): the chart a fill formatter is asked about.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider {
    LineData getLineData();
}
