/*
 * An MPAndroidChart marker: when a bar is highlighted, the chart calls refreshContent to look up
 * that entry's x in the label map, and getOffset to place the popup.
 */
package com.ct.watch.widget

import android.content.Context
import android.widget.TextView
import com.ct.bluetooth.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

/** Shows marks[x] of the selected bar, centred above it. */
class BarChartMarkView(context: Context, private val marks: Map<Int, String>) :
    MarkerView(context, R.layout.watch_marker_view) {

    private val tvContent: TextView = findViewById(R.id.tv_content)

    override fun refreshContent(e: Entry, highlight: Highlight?) {
        // x is truncated to an Int, so an x of 2.7 reads marks[2]. A key that is not in the map
        // shows an empty label.
        tvContent.text = marks[e.x.toInt()] ?: ""
        super.refreshContent(e, highlight)
    }

    /**
     * Moving left by half the width and up by the full height puts the popup's bottom centre on
     * the bar's point.
     */
    override fun getOffset(): MPPointF = MPPointF(-(width / 2f), -height.toFloat())
}
