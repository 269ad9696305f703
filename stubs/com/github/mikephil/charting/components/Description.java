// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description
// (MPAndroidChart is not served here): the chart's description; the stand-in has no text to draw.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
