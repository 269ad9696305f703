// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (MPAndroidChart is
// not served here): the horizontal axis, its labels drawn under the plot.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
