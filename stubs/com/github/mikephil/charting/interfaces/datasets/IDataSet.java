// Stand-in for MPAndroidChart's data-set interface (MPAndroidChart is not served here): what the
// chart stand-ins read from any data set to scale and draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<E extends Entry> {
    int getEntryCount();

    E getEntryForIndex(int index);

    /** Recomputes the bounds below from the entries. */
    void calcMinMax();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    String getLabel();

    /** Colour for entry (or stack part) i; the colours repeat. */
    int getColor(int index);
}
