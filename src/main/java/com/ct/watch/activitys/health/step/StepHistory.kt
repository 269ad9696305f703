/*
 * Holds the two helpers the step fragments share: stepHistory loads one watch's saved records
 * keyed by day, and setSteps draws a list of days as bars from that map. Each fragment calls
 * stepHistory first, then setSteps with its own days and label function.
 */
package com.ct.watch.activitys.health.step

import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.utils.SpUtil
import com.ct.watch.activitys.health.StepActivity
import com.ct.watch.utils.StepInfo
import com.ct.watch.utils.dayOf
import com.ct.watch.widget.BarChartMarkView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

/** The days (dayOf(date)) of the StepActivity's watch up to its date, with their records. */
internal fun Fragment.stepHistory(): Map<Long, StepInfo> {
    val activity = requireActivity() as StepActivity
    val json = SpUtil.getInstance().getStringValue("StepHistory_" + activity.address)
    // An empty or missing preference gives an empty list without parsing.
    val list = if (TextUtils.isEmpty(json)) ArrayList() else JSONObject.parseArray(json, StepInfo::class.java)
    val last = dayOf(activity.date)
    // Sorting first matters: associateBy keeps the last record for a repeated day, so the
    // latest-dated one wins, and the map keeps ascending day order.
    return list.sortedBy { it.date }.associateBy { dayOf(it.date) }.filterKeys { it <= last }
}

/** One bar of steps per day (x = index in days), labelled by label(day); a bar's marker shows its steps. */
internal fun BarChart.setSteps(days: List<Long>, history: Map<Long, StepInfo>, label: (Long) -> String) {
    setNoDataText(context.getString(R.string.no_data))
    description.isEnabled = false
    axisRight.isEnabled = false
    legend.isEnabled = false
    axisLeft.axisMinimum = 0f
    xAxis.position = XAxis.XAxisPosition.BOTTOM
    xAxis.setDrawGridLines(false)
    xAxis.valueFormatter = object : ValueFormatter() {
        // x is an index into days; indexes outside it get an empty label.
        override fun getFormattedValue(value: Float): String = days.getOrNull(value.toInt())?.let(label) ?: ""
    }
    // Days without a record draw as zero steps.
    val values = days.mapIndexed { i, day -> BarEntry(i.toFloat(), (history[day]?.steps ?: 0).toFloat()) }
    // The marker gets the same per-index step counts, as text.
    val mv = BarChartMarkView(context, days.indices.associateWith { (history[days[it]]?.steps ?: 0).toString() })
    mv.chartView = this
    marker = mv
    val set = BarDataSet(values, "DataSet")
    set.color = ContextCompat.getColor(context, android.R.color.holo_orange_light)
    val data = BarData(set)
    data.setDrawValues(false)
    data.barWidth = 0.5f
    this.data = data
    invalidate()
}
