// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.ILineDataSet
// (MPAndroidChart is not served here): a data set drawn as a line.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
}
