/*
 * Shows the sleep history of the device picked in SleepActivity for the month of that activity's
 * selected date. onViewCreated reads a JSON list saved under "SleepHistory_" plus the device
 * address, keeps records up to the selected day, and puts the latest one in the header. It then
 * builds a day-keyed map that feeds two bar charts: one bar per day of the selected month, and
 * seven bars ending on the selected day, with dates in seven labels. Every helper looks views up
 * through requireView(), so all of this must run after onCreateView has returned.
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

import java.time.YearMonth
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

/**
 * The fragment keeps no state of its own. Each value it shows is recomputed from preferences and
 * from the host activity's address and date whenever the view is created.
 */
class SleepMonthFragment : Fragment() {

    /**
     * Read from requireView() on each use, so it must be read after onCreateView has returned a
     * view, and it always holds the current view's labels.
     */
    private val textView: List<TextView>
        get() = mutableListOf(
            requireView().findViewById<TextView>(R.id.tv_line_0),
            requireView().findViewById<TextView>(R.id.tv_line_1),
            requireView().findViewById<TextView>(R.id.tv_line_2),
            requireView().findViewById<TextView>(R.id.tv_line_3),
            requireView().findViewById<TextView>(R.id.tv_line_4),
            requireView().findViewById<TextView>(R.id.tv_line_5),
            requireView().findViewById<TextView>(R.id.tv_line_6)
        )

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.watch_fragment_sleep_month, container, false)
    }

    /**
     * totalTime is split into hours and minutes, so 450 shows 7 hours and 30 minutes, and the
     * record's date timestamp is formatted as the time text.
     */
    private fun setHeaderInfo(info: SleepInfo) {
        requireView().findViewById<TextView>(R.id.tv_now_sleep).text = sdfTime.format(Date(info.date))
        requireView().findViewById<TextView>(R.id.tv_hour).text = (info.totalTime / 60).toString()
        requireView().findViewById<TextView>(R.id.tv_minute).text = (info.totalTime % 60).toString()
    }

    /**
     * Both charts get the same map. Each chart looks up only the day keys it needs and treats a
     * missing key as zero.
     */
    private fun setBottomInfo(data: LinkedHashMap<Long, SleepInfo>) {
        initSleepChar(data)
        initQiSleepChar(data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be a SleepActivity, or the cast throws. The address makes each device's
        // history a separate preference entry.
        val sleepStr =
            SpUtil.getInstance().getStringValue("SleepHistory_" + (requireActivity() as SleepActivity).address)
        // A missing or empty stored string gives an empty list, so the header keeps its layout
        // text and both charts draw only zero bars.
        val sleepList = if (TextUtils.isEmpty(sleepStr)) mutableListOf<SleepInfo>() else JSONObject.parseArray(sleepStr, SleepInfo::class.java)

        // Keeps records whose day is not after the selected day's key (date / DAY + 1). There is
        // no lower bound, so earlier months pass too. The month chart only looks up days inside
        // the selected month.
        val listMonth = sleepList.filter { it.day <= ((requireActivity() as SleepActivity).date / DAY) + 1L }
        // Picks the record with the greatest date timestamp, not the last one in the list. It is
        // null only when no record passed the filter.
        val infoMonth = listMonth.maxByOrNull { it.date }
        if (infoMonth != null) {
            setHeaderInfo(infoMonth)
        }

        // If two records share a day, the later one in the list replaces the earlier value, and
        // the key keeps its first insertion position.
        val listMap: LinkedHashMap<Long, SleepInfo> = linkedMapOf()
        listMonth.forEach {
            listMap[it.day] = it
        }

        setBottomInfo(listMap)
    }

    /**
     * Configures the month chart as a static display with touch, drag and zoom disabled. It fills
     * it through setSleepData, then animates and redraws.
     */
    private fun initSleepChar(infos: LinkedHashMap<Long, SleepInfo>) {
        requireView().findViewById<BarChart>(R.id.sleep_chart).setNoDataText(getString(R.string.no_data))
        requireView().findViewById<BarChart>(R.id.sleep_chart).setBackgroundColor(Color.rgb(255, 255, 255))
        requireView().findViewById<BarChart>(R.id.sleep_chart).description.isEnabled = false
        requireView().findViewById<BarChart>(R.id.sleep_chart).setTouchEnabled(false)
        requireView().findViewById<BarChart>(R.id.sleep_chart).isDragEnabled = false
        requireView().findViewById<BarChart>(R.id.sleep_chart).setScaleEnabled(false)
        requireView().findViewById<BarChart>(R.id.sleep_chart).setPinchZoom(false)
        requireView().findViewById<BarChart>(R.id.sleep_chart).setDrawGridBackground(false)
        requireView().findViewById<BarChart>(R.id.sleep_chart).isHighlightFullBarEnabled = false

        val xAxis = requireView().findViewById<BarChart>(R.id.sleep_chart).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)

        // Bars sit at x equal to the day of the month, starting at 1, so the axis starts there
        // too.
        xAxis.axisMinimum = 1f
        // Forcing exactly four evenly spaced labels can put them at fractional x values. The
        // formatter truncates these with toInt, so 10.7 formats as the 10th.
        xAxis.setLabelCount(4, true)
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // A fresh Calendar set to the selected date is built on every label call, so the
                // year and month always come from the activity's current date.
                val date = Calendar.getInstance()
                date.timeInMillis = (requireActivity() as SleepActivity).date
                // Turns an x value into that day of the selected month, so 15 formats as the 15th.
                date[Calendar.DATE] = value.toInt()
                return sdfMD.format(date.time)
            }
        }

        val leftAxis = requireView().findViewById<BarChart>(R.id.sleep_chart).axisLeft
        // The left axis is pinned at zero with its labels hidden, so bar height is relative only.
        // Unlike the weekly chart, the top scales with the data.
        leftAxis.axisMinimum = 0f
        leftAxis.isEnabled = true
        leftAxis.setLabelCount(4, true)
        leftAxis.setDrawLabels(false)
        leftAxis.setDrawAxisLine(false)

        val rightAxis = requireView().findViewById<BarChart>(R.id.sleep_chart).axisRight
        rightAxis.isEnabled = false

        val l = requireView().findViewById<BarChart>(R.id.sleep_chart).legend
        l.isEnabled = false

        setSleepData(infos)

        requireView().findViewById<BarChart>(R.id.sleep_chart).animateXY(2000, 2000)
        requireView().findViewById<BarChart>(R.id.sleep_chart).invalidate()
    }

    /**
     * Builds exactly one entry per day of the selected month, with zero for days without a record.
     * A 28-day February gives entries at x 1 to 28.
     */
    private fun setSleepData(infos: LinkedHashMap<Long, SleepInfo>) {

        val values = ArrayList<BarEntry>()

        val cal = Calendar.getInstance()
        cal.timeInMillis = (requireActivity() as SleepActivity).date
        // Calendar.MONTH is zero-based and YearMonth is one-based, so add 1. The month is the one
        // of the activity's selected date.
        val yearMonth = YearMonth.of(cal[Calendar.YEAR], cal[Calendar.MONTH] + 1)
        val days: MutableList<Int> = mutableListOf()
        for (i in 1..yearMonth.lengthOfMonth()) {
            days.add(i)
        }
        for (day in days) {
            // cal keeps the selected date's time of day. Only the day of month changes before the
            // day key is derived.
            cal[Calendar.DATE] = day
            val date = cal.time.time
            // Same day key as SleepInfo.day: whole days since the epoch, plus one
            val dayDate = date / DAY + 1
            // A missing record gives a zero-height bar, which keeps an x slot for every day.
            val sleepInfo = infos[dayDate]
            if (sleepInfo != null) {
                values.add(BarEntry(day.toFloat(), sleepInfo.totalTime.toFloat()))
            } else {
                values.add(BarEntry(day.toFloat(), 0f))
            }
        }

        // If the chart already has a data set, only its values are swapped, and both the data and
        // the chart are notified so axis bounds are recomputed. Otherwise a new orange set is
        // built.
        var set1: BarDataSet
        if (requireView().findViewById<BarChart>(R.id.sleep_chart).data != null &&
            requireView().findViewById<BarChart>(R.id.sleep_chart).data.dataSetCount > 0
        ) {
            set1 = requireView().findViewById<BarChart>(R.id.sleep_chart).data.getDataSetByIndex(0) as BarDataSet
            set1.values = values
            requireView().findViewById<BarChart>(R.id.sleep_chart).data.notifyDataChanged()
            requireView().findViewById<BarChart>(R.id.sleep_chart).notifyDataSetChanged()
        } else {
            set1 = BarDataSet(values, "DataSet")
            set1.setDrawIcons(false)
            set1.color = ContextCompat.getColor(requireContext(), android.R.color.holo_orange_light)
            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(set1)
            val data = BarData(dataSets)
            // Bar width is in x-axis units, so each bar covers a fifth of one day's slot.
            data.barWidth = 0.2f
            data.setDrawValues(false)
            requireView().findViewById<BarChart>(R.id.sleep_chart).data = data
        }
    }

    /**
     * Configures the seven-day chart. Zero viewport offsets let the bars fill the view edge to
     * edge. Touch is not disabled here, unlike the month chart, so tapping a bar can reach the
     * marker set in setQiSleepData.
     */
    private fun initQiSleepChar(infos: Map<Long, SleepInfo>) {
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setNoDataText(getString(R.string.no_data))
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setViewPortOffsets(0f, 0f, 0f, 0f)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setBackgroundColor(Color.rgb(255, 255, 255))
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).description.isEnabled = false
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).isDragEnabled = false
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setScaleEnabled(false)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setPinchZoom(false)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setDrawGridBackground(false)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).isHighlightFullBarEnabled = false

        val xAxis = requireView().findViewById<BarChart>(R.id.qi_sleep_chart).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setLabelCount(7, true)

        val leftAxis = requireView().findViewById<BarChart>(R.id.qi_sleep_chart).axisLeft
        leftAxis.axisMinimum = 0f
        // The top is fixed at 1440, which is 24 × 60. Bar height then shows each day's sleep
        // minutes as a share of a full day, on a scale that does not change with the data.
        leftAxis.axisMaximum = 1440f
        leftAxis.isEnabled = true
        leftAxis.setLabelCount(4, true)
        leftAxis.setDrawLabels(false)
        leftAxis.setDrawAxisLine(false)

        val rightAxis = requireView().findViewById<BarChart>(R.id.qi_sleep_chart).axisRight
        rightAxis.isEnabled = false

        val l = requireView().findViewById<BarChart>(R.id.qi_sleep_chart).legend
        l.isEnabled = false

        setQiSleepData(infos)

        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).animateXY(2000, 2000)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).invalidate()
    }

    /**
     * Walks from six days before the selected date up to the selected date. Each day gets x = 6 -
     * i, so i = 6 is the oldest day at x 0 and the selected day lands at x 6. The same x indexes
     * the date labels and the marker map.
     */
    private fun setQiSleepData(infos: Map<Long, SleepInfo>) {

        val values = ArrayList<BarEntry>()

        val toDay = (requireActivity() as SleepActivity).date
        val markMap: MutableMap<Int, String> = mutableMapOf()
        for (i in 6 downTo 0) {
            // Steps back in whole DAY units from the selected timestamp. The day key is then
            // derived with the same formula used for the stored records.
            val date = toDay - (DAY * i)
            val dayDate = date / DAY + 1L

            val sleepInfo = infos[dayDate]
            if (sleepInfo == null) {
                values.add(BarEntry((6 - i).toFloat(), 0f))
            } else {
                values.add(BarEntry((6 - i).toFloat(), sleepInfo.totalTime.toFloat()))
                // Only days with a record get marker text, so 450 minutes becomes "7h30m" and
                // empty days have no entry.
                markMap[6 - i] =
                    "${sleepInfo.totalTime / 60}h${sleepInfo.totalTime % 60}m"
            }

            // The textView getter looks up all seven labels on each access. tv_line_0 gets the
            // oldest date and tv_line_6 the selected one.
            val tv = textView[6 - i]
            tv.text = sdfMD.format(Date(date))
        }


        // A new marker is built on each call from that call's markMap, keyed by the bar's x index.
        val mv = BarChartMarkView(requireContext(), markMap)
        mv.chartView = requireView().findViewById(R.id.qi_sleep_chart)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).marker = mv

        // Uses the same reuse-or-create logic as setSleepData, but for the seven-day chart.
        var set1: BarDataSet
        if (requireView().findViewById<BarChart>(R.id.qi_sleep_chart).data != null &&
            requireView().findViewById<BarChart>(R.id.qi_sleep_chart).data.dataSetCount > 0
        ) {
            set1 = requireView().findViewById<BarChart>(R.id.qi_sleep_chart).data.getDataSetByIndex(0) as BarDataSet
            set1.values = values
            requireView().findViewById<BarChart>(R.id.qi_sleep_chart).data.notifyDataChanged()
            requireView().findViewById<BarChart>(R.id.qi_sleep_chart).notifyDataSetChanged()
        } else {
            set1 = BarDataSet(values, "DataSet")
            set1.setDrawIcons(false)
            set1.color = ContextCompat.getColor(requireContext(), android.R.color.holo_orange_light)
            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(set1)
            val data = BarData(dataSets)
            data.barWidth = 0.2f
            data.setDrawValues(false)
            requireView().findViewById<BarChart>(R.id.qi_sleep_chart).data = data
        }
    }
}
