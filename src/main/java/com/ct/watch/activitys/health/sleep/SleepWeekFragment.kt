/*
 * Shows a week of sleep history for the device chosen in the host SleepActivity, as a header plus
 * two bar charts. onViewCreated loads the stored JSON history and trims it to records up to the
 * activity's selected date. It fills the header from the newest record, then passes the
 * date-sorted list to setBottomInfo. setBottomInfo keys the records by day and hands that map to
 * both chart setup methods. Each setup method configures its chart and then calls its data method,
 * which walks the seven days ending at the activity's date and writes that day's labels into the
 * layout. All of this reads views through requireView(), so it only works once the view exists.
 */
package com.ct.watch.activitys.health.sleep

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.utils.SpUtil
import com.ct.watch.activitys.health.SleepActivity
import com.ct.watch.utils.DAY
import com.ct.watch.utils.SleepInfo
import com.ct.watch.utils.sdfE
import com.ct.watch.utils.sdfMD
import com.ct.watch.utils.sdfTime
import com.ct.watch.widget.BarChartMarkView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import java.util.Date

/**
 * Several methods cast requireActivity() to SleepActivity, so hosting this fragment in any other
 * activity throws ClassCastException as soon as the view is created.
 */
class SleepWeekFragment : Fragment(){
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.watch_fragment_sleep_week, container, false)
    }

    /**
     * totalTime is split into hours and minutes, the same way the marker text below splits it; for
     * example, 450 shows as 7 and 30.
     */
    private fun setHeaderInfo(item: SleepInfo){
        requireView().findViewById<TextView>(R.id.tv_now_sleep).text = sdfTime.format(Date(item.date))
        requireView().findViewById<TextView>(R.id.tv_hour).text = "${item.totalTime / 60}"
        requireView().findViewById<TextView>(R.id.tv_minute).text = "${item.totalTime % 60}"
    }

    /**
     * Later entries overwrite earlier ones with the same day, and the caller passes the list
     * sorted by date ascending, so the latest record of each day wins.
     */
    private fun setBottomInfo(list: List<SleepInfo>){
        val map = mutableMapOf<Long, SleepInfo>()
        list.forEach {
            map[it.day] = it
        }
        initSleepChar(map)
        initQiSleepChar(map)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // History is stored per device address, so each watch keeps its own record list.
        val historyString : String? = SpUtil.getInstance().getStringValue("SleepHistory_" + (requireActivity() as SleepActivity).address)
        var list : List<SleepInfo> = ArrayList()
        // A null or empty stored string leaves the list empty; the header then keeps its layout
        // text, and both charts still get seven bars, all at zero.
        if (!TextUtils.isEmpty(historyString))
            list = JSONObject.parseArray(historyString, SleepInfo::class.java)
        // This keeps records whose day is at most the selected date's bucket plus one, the same
        // key the charts look up for the selected day. Later days are dropped, and older ones pass
        // through but are only drawn if they fall in the seven-day window.
        list = list.filter { it.day <= ((requireActivity() as SleepActivity).date / DAY + 1) }

        // maxByOrNull returns null on an empty list, so setHeaderInfo is skipped rather than given
        // a missing record.
        list.maxByOrNull { it.date }?.apply {
            setHeaderInfo(this)
        }

        // Sorting matters for the day map built in setBottomInfo, where the last record per day is
        // the one kept.
        setBottomInfo(list.sortedBy { it.date })
    }

    /**
     * This is resolved on each use through requireView(), so it must not be read before the view
     * is created, and it always holds the current view's labels. The order must match x positions
     * 0..6.
     */
    private val textView : List<TextView>
        get() = mutableListOf(
            requireView().findViewById(R.id.tv_line_0),
            requireView().findViewById(R.id.tv_line_1),
            requireView().findViewById(R.id.tv_line_2),
            requireView().findViewById(R.id.tv_line_3),
            requireView().findViewById(R.id.tv_line_4),
            requireView().findViewById(R.id.tv_line_5),
            requireView().findViewById(R.id.tv_line_6)
        )

    /**
     * These are the labels under the first chart, in x order 0..6, and setSleepData fills them
     * with sdfE-formatted dates.
     */
    private val weekViews : List<TextView>
        get() = mutableListOf(
            requireView().findViewById(R.id.tv_line_week_0),
            requireView().findViewById(R.id.tv_line_week_1),
            requireView().findViewById(R.id.tv_line_week_2),
            requireView().findViewById(R.id.tv_line_week_3),
            requireView().findViewById(R.id.tv_line_week_4),
            requireView().findViewById(R.id.tv_line_week_5),
            requireView().findViewById(R.id.tv_line_week_6)
        )

    /**
     * Built on first use by the first chart's x-axis formatter, then cached for the fragment's
     * lifetime. getString needs the fragment attached, which holds while the chart is being drawn.
     */
    private val weekTimes : List<String> by lazy {
        mutableListOf(
            getString(R.string.sunday),
            getString(R.string.monday),
            getString(R.string.tuesday),
            getString(R.string.wednesday),
            getString(R.string.thursday),
            getString(R.string.friday),
            getString(R.string.saturday)
        )
    }

    /**
     * Sets up the first chart as a static, non-touchable bar chart with no offsets. It fills it
     * through setSleepData, then animates and redraws it.
     */
    private fun initSleepChar(map : Map<Long, SleepInfo>) {
        requireView().findViewById<BarChart>(R.id.sleep_chart).setNoDataText(getString(R.string.no_data))
        requireView().findViewById<BarChart>(R.id.sleep_chart).setViewPortOffsets(0f, 0f, 0f, 0f)
        requireView().findViewById<BarChart>(R.id.sleep_chart).setBackgroundColor(
            Color.rgb(
                255,
                255,
                255
            )
        )
        requireView().findViewById<BarChart>(R.id.sleep_chart).description.isEnabled = false
        requireView().findViewById<BarChart>(R.id.sleep_chart).setTouchEnabled(false)
        requireView().findViewById<BarChart>(R.id.sleep_chart).isDragEnabled = false
        requireView().findViewById<BarChart>(R.id.sleep_chart).setScaleEnabled(false)
        requireView().findViewById<BarChart>(R.id.sleep_chart).setPinchZoom(false)
        requireView().findViewById<BarChart>(R.id.sleep_chart).setDrawGridBackground(false)
        requireView().findViewById<BarChart>(R.id.sleep_chart).setHighlightFullBarEnabled(false)
        requireView().findViewById<BarChart>(R.id.sleep_chart).xAxis.position = XAxis.XAxisPosition.BOTTOM
        requireView().findViewById<BarChart>(R.id.sleep_chart).xAxis.setDrawGridLines(false)
        requireView().findViewById<BarChart>(R.id.sleep_chart).xAxis.setLabelCount(7, true)
        // The formatter indexes weekTimes by x position, so only x values 0..6 are valid here; a
        // value outside that range would throw IndexOutOfBoundsException.
        requireView().findViewById<BarChart>(R.id.sleep_chart).xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return weekTimes[value.toInt()]
            }
        }
        // Only the minimum is fixed, so this chart's height scales to its tallest bar, unlike the
        // second chart, which is pinned to a full day.
        requireView().findViewById<BarChart>(R.id.sleep_chart).axisLeft.axisMinimum = 0f
        requireView().findViewById<BarChart>(R.id.sleep_chart).axisLeft.isEnabled = true
        requireView().findViewById<BarChart>(R.id.sleep_chart).axisLeft.setLabelCount(4, true)
        requireView().findViewById<BarChart>(R.id.sleep_chart).axisLeft.setDrawLabels(false)
        requireView().findViewById<BarChart>(R.id.sleep_chart).axisLeft.setDrawAxisLine(false)
        requireView().findViewById<BarChart>(R.id.sleep_chart).axisRight.isEnabled = false
        requireView().findViewById<BarChart>(R.id.sleep_chart).legend.isEnabled = false

        // The data must be set before animateXY, which animates the data already on the chart.
        setSleepData(map)
        requireView().findViewById<BarChart>(R.id.sleep_chart).animateXY(2000, 2000) // 立即动态绘制
        requireView().findViewById<BarChart>(R.id.sleep_chart).invalidate()
    }

    /**
     * Builds exactly seven entries at x = 0..6 from the day map and writes the matching date
     * labels into weekViews.
     */
    private fun setSleepData(map : Map<Long, SleepInfo>) {
        val values: ArrayList<BarEntry> = ArrayList()
        var time : Long = (requireActivity() as SleepActivity).date
        // This walks the 7 days ending at the selected date, oldest first. The bar at x = 6 - i
        // puts six days ago at x = 0 and the selected day at x = 6.
        for (i in 6 downTo 0) {
            time = (requireActivity() as SleepActivity).date - (i * DAY)
            // The map key is time / DAY + 1, the same key the filter in onViewCreated uses. If
            // date / DAY is 100, the lookups run 95 through 101, oldest first.
            val sleepInfo = map[time / DAY + 1]
            sleepInfo?.run {
                values.add(BarEntry((6 - i).toFloat(), this.totalTime.toFloat()))
            } ?: values.add(BarEntry((6 - i).toFloat(), 0f))
            weekViews[6 - i].text = sdfE.format(Date(time))
        }
        val set1: BarDataSet
        // When the chart already holds a data set, its values are replaced in place and both
        // notify calls are needed for the chart to recompute its bounds. Otherwise, a new orange
        // data set is created.
        if (requireView().findViewById<BarChart>(R.id.sleep_chart).data != null && requireView().findViewById<BarChart>(R.id.sleep_chart).data.dataSetCount > 0) {
            set1 = requireView().findViewById<BarChart>(R.id.sleep_chart).data.getDataSetByIndex(0) as BarDataSet
            set1.values = values
            requireView().findViewById<BarChart>(R.id.sleep_chart).data.notifyDataChanged()
            requireView().findViewById<BarChart>(R.id.sleep_chart).notifyDataSetChanged()
        } else {
            set1 = BarDataSet(values, "DataSet")
            set1.setDrawIcons(false)
            set1.color = ContextCompat.getColor(requireContext(), android.R.color.holo_orange_light)
            val dataSets = ArrayList<IBarDataSet?>()
            dataSets.add(set1)
            val data = BarData(dataSets)
            // The bar width is in x-axis units, so each bar covers a fifth of the gap between
            // days.
            data.barWidth = 0.2f
            data.setDrawValues(false)
            requireView().findViewById<BarChart>(R.id.sleep_chart).data = data
        }
    }

    /**
     * Unlike the first chart, this one keeps touch enabled so its marker can show, sets no x-axis
     * formatter, and fixes the y range.
     */
    private fun initQiSleepChar(map : Map<Long, SleepInfo>) {
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setNoDataText(getString(R.string.no_data))
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setViewPortOffsets(0f, 0f, 0f, 0f)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setBackgroundColor(
            Color.rgb(
                255,
                255,
                255
            )
        )
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).description.isEnabled = false
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).isDragEnabled = false
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setScaleEnabled(false)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setPinchZoom(false)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setDrawGridBackground(false)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setHighlightFullBarEnabled(false)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).xAxis.position = XAxis.XAxisPosition.BOTTOM
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).xAxis.setDrawGridLines(false)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).xAxis.setLabelCount(7, true)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).axisLeft.axisMinimum = 0f
        // 24 * 60 = 1440 pins the top of the axis to a full day, so bar heights compare against 24
        // hours rather than against the week's longest night.
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).axisLeft.axisMaximum = 24 * 60f
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).axisLeft.isEnabled = true
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).axisLeft.setLabelCount(4, true)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).axisLeft.setDrawLabels(false)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).axisLeft.setDrawAxisLine(false)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).axisRight.isEnabled = false
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).legend.isEnabled = false

        setQiSleepData(map)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).animateXY(2000, 2000) // 立即动态绘制
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).invalidate()
    }

    private fun setQiSleepData(map : Map<Long, SleepInfo>) {
        val values: ArrayList<BarEntry> = ArrayList()
        var time : Long = (requireActivity() as SleepActivity).date
        // Keyed by x position and filled only for days that have a record, so days without data
        // have no marker text.
        val markMap = mutableMapOf<Int, String>()
        for (i in 6 downTo 0) {
            time = (requireActivity() as SleepActivity).date - (i * DAY)
            val sleepInfo = map[time / DAY + 1]
            sleepInfo?.run {
                values.add(BarEntry((6 - i).toFloat(), this.totalTime.toFloat()))
                // For example, a totalTime of 450 gives "7h30m".
                markMap[6 - i] = "${this.totalTime / 60}h${this.totalTime % 60}m"
            } ?: values.add(BarEntry((6 - i).toFloat(), 0f))
            // Dates go into the separate textView labels in sdfMD format, since this chart's
            // x-axis has no formatter of its own.
            textView[6 - i].text = sdfMD.format(Date(time))
        }
        // A new marker is built on every call, so it always carries this call's markMap.
        val mv = BarChartMarkView(requireContext(), markMap)
        mv.chartView = requireView().findViewById<BarChart>(R.id.qi_sleep_chart) // For bounds control
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).marker = mv

        val set1: BarDataSet
        // This uses the same reuse-or-create logic as setSleepData, applied to the second chart.
        if (requireView().findViewById<BarChart>(R.id.qi_sleep_chart).data != null && requireView().findViewById<BarChart>(R.id.qi_sleep_chart).data.dataSetCount > 0) {
            set1 = requireView().findViewById<BarChart>(R.id.qi_sleep_chart).data.getDataSetByIndex(0) as BarDataSet
            set1.values = values
            requireView().findViewById<BarChart>(R.id.qi_sleep_chart).data.notifyDataChanged()
            requireView().findViewById<BarChart>(R.id.qi_sleep_chart).notifyDataSetChanged()
        } else {
            set1 = BarDataSet(values, "DataSet")
            set1.setDrawIcons(false)
            set1.color = ContextCompat.getColor(requireContext(), android.R.color.holo_orange_light)
            val dataSets = ArrayList<IBarDataSet?>()
            dataSets.add(set1)
            val data = BarData(dataSets)
            data.barWidth = 0.2f
            data.setDrawValues(false)
            requireView().findViewById<BarChart>(R.id.qi_sleep_chart).data = data
        }
    }
}
