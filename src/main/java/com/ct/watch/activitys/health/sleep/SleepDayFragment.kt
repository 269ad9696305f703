/*
 * Shows one device's stored sleep history as two bar charts: an hour-by-hour chart for the latest
 * record and a seven-day total chart. onViewCreated reads a JSON list saved under the device
 * address of the hosting SleepActivity. It keeps records whose day index is at or before the
 * activity's selected date. The newest of those feeds setHeaderInfo and then
 * initSleepChar/setSleepData, while all of them feed setBottomInfo and then
 * initQiSleepChar/setQiSleepData. Every view access goes through requireView(), so these methods
 * only work between onViewCreated and view destruction.
 */
package com.ct.watch.activitys.health.sleep

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSONObject
import com.crrepa.ble.conn.bean.CRPSleepInfo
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
import java.util.Date
import kotlin.math.max
import kotlin.math.min

class SleepDayFragment : Fragment(){

    /**
     * One label per hour slot built in setSleepData, which makes 25 slots (0..24), so indices
     * 0..24 all resolve here.
     */
    private val sleepTimes = mutableListOf(
        "00:00", "01:00", "02:00", "03:00", "04:00", "05:00",
        "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
        "12:00", "13:00", "14:00", "15:00", "16:00", "17:00",
        "18:00", "19:00", "20:00", "21:00", "22:00", "23:00", "24:00"
    )

    /**
     * Built on requireView() on each use, so it must not be read before the view exists, and it
     * always holds the current view's labels. Index 0 is the oldest of the seven days.
     */
    private val textView
        get() = mutableListOf<TextView>(
            requireView().findViewById<TextView>(R.id.tv_line_0),
            requireView().findViewById<TextView>(R.id.tv_line_1),
            requireView().findViewById<TextView>(R.id.tv_line_2),
            requireView().findViewById<TextView>(R.id.tv_line_3),
            requireView().findViewById<TextView>(R.id.tv_line_4),
            requireView().findViewById<TextView>(R.id.tv_line_5),
            requireView().findViewById<TextView>(R.id.tv_line_6),
        )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.watch_fragment_sleep_day, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The history is stored per device as a JSON string keyed by the activity's address; a
        // null or empty string yields an empty list and both charts stay without data.
        val sleepListStr = SpUtil.getInstance().getStringValue("SleepHistory_" + (requireActivity() as SleepActivity).address)
        val sleepList: List<SleepInfo> = if (TextUtils.isEmpty(sleepListStr)){
            mutableListOf<SleepInfo>()
        }else{
            JSONObject.parseArray(sleepListStr, SleepInfo::class.java)
        }
        // Day index is date / DAY + 1, the same formula setQiSleepData uses for its map lookups.
        // This keeps the selected day and every earlier day, so later records never reach either
        // chart.
        val todayList  = sleepList.filter { it.day <= (requireActivity() as SleepActivity).date / DAY + 1 }
        // Only the record with the greatest timestamp fills the header and the hourly chart. With
        // no records, neither is set up.
        todayList.maxByOrNull { it.date }?.let {
            setHeaderInfo(it)
        }

        // Sorting oldest first matters because setBottomInfo lets a later record overwrite an
        // earlier one with the same day.
        todayList.sortedBy { it.date }.let {
            setBottomInfo(it)
        }
    }

    private fun initSleepChar(info: com.crrepa.ble.conn.bean.CRPSleepInfo) {
        requireView().findViewById<BarChart>(R.id.sleep_chart).setNoDataText(getString(R.string.no_data))
        requireView().findViewById<BarChart>(R.id.sleep_chart).setBackgroundColor(Color.rgb(255,255,255))
        requireView().findViewById<BarChart>(R.id.sleep_chart).description.isEnabled = false
        // 禁用 BarChart 的点击事件
        requireView().findViewById<BarChart>(R.id.sleep_chart).setTouchEnabled(false)
        requireView().findViewById<BarChart>(R.id.sleep_chart).isDragEnabled = false
        // 禁用缩放功能
        requireView().findViewById<BarChart>(R.id.sleep_chart).setScaleEnabled(false)
        requireView().findViewById<BarChart>(R.id.sleep_chart).setPinchZoom(false)
        requireView().findViewById<BarChart>(R.id.sleep_chart).setDrawGridBackground(false)

        requireView().findViewById<BarChart>(R.id.sleep_chart).setHighlightFullBarEnabled(false)

        requireView().findViewById<BarChart>(R.id.sleep_chart).xAxis.run {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            axisMinimum = 0f
            // Forced labels are spread evenly from 0 to the axis maximum; with 25 bars that gives
            // about 0, 6, 12, 18, 24.
            setLabelCount(5, true)

            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // toInt() truncates the label position into a sleepTimes index, so the axis
                    // range has to stay below 25 for the lookup to stay in bounds.
                    return sleepTimes[value.toInt()]
                }
            }
        }


        requireView().findViewById<BarChart>(R.id.sleep_chart).axisLeft.run {
            axisMinimum = 0f

            isEnabled = true

            setLabelCount(4, true)

            setDrawLabels(false)

            setDrawAxisLine(false)
        }

        requireView().findViewById<BarChart>(R.id.sleep_chart).axisRight.run {
            isEnabled = false
        }

        requireView().findViewById<BarChart>(R.id.sleep_chart).legend.run {
            isEnabled = false
        }

        setSleepData( info)

        requireView().findViewById<BarChart>(R.id.sleep_chart).animateXY(2000, 2000)
        requireView().findViewById<BarChart>(R.id.sleep_chart).invalidate()
    }
    private fun setSleepData(info:  com.crrepa.ble.conn.bean.CRPSleepInfo) {
        val values = ArrayList<BarEntry>()
        // Minutes of sleep falling into each hour slot
        for (i in 0..24){
            // Slot i covers [i*60, (i+1)*60). Each detail's overlap with it is max of starts to
            // min of ends, so a detail from 90 to 150 adds 30 to slot 1 and 30 to slot 2.
            val start = i * 60
            val end = (i + 1) * 60
            var total = 0
            info.details?.forEach {
                // Details with type 0 or below are left out of the totals.
                if (it.type > 0){
                    val startTime = max(start, it.startTime)
                    val endTime = min(end, it.endTime)
                    // Equal bounds add zero; a detail outside the slot gives endTime < startTime
                    // and is skipped.
                    if (endTime >= startTime){
                        total+= (endTime - startTime)
                        Log.i("BarEntry_data", "i:$i,start:$startTime,end:$endTime,total:$total")
                    }
                }
            }
            values.add(BarEntry(i.toFloat(), total.toFloat()))
        }

        // If the chart already holds a data set, its values are swapped in place and both data and
        // chart are told to recompute. Otherwise a new orange data set is built without value
        // labels.
        if (requireView().findViewById<BarChart>(R.id.sleep_chart).data != null &&
            requireView().findViewById<BarChart>(R.id.sleep_chart).data.dataSetCount > 0) {

            val set1 = requireView().findViewById<BarChart>(R.id.sleep_chart).data.getDataSetByIndex(0) as BarDataSet
            set1.values = values
            requireView().findViewById<BarChart>(R.id.sleep_chart).data.notifyDataChanged()
            requireView().findViewById<BarChart>(R.id.sleep_chart).notifyDataSetChanged()

        } else {
            val set1: BarDataSet
            set1 = BarDataSet(values, "DataSet")
            set1.setDrawIcons(false)
            set1.color = ContextCompat.getColor(requireContext(), android.R.color.holo_orange_light)
            val data = BarData(set1)
            data.setDrawValues(false)
            data.barWidth = 0.5f
            requireView().findViewById<BarChart>(R.id.sleep_chart).data = data
        }
    }

    private fun setHeaderInfo(info: SleepInfo) {
        // Header shows the record's time plus totalTime split into whole hours and remaining
        // minutes, e.g. 450 gives 7 and 30.
        requireView().findViewById<TextView>(R.id.tv_now_sleep).text = sdfTime.format(Date(info.date))
        requireView().findViewById<TextView>(R.id.tv_hour).text = (info.totalTime / 60).toString()
        requireView().findViewById<TextView>(R.id.tv_minute).text = (info.totalTime % 60).toString()

        // The hourly chart needs the record's details list, so the record must be a CRPSleepInfo
        // or this cast throws.
        initSleepChar(info as CRPSleepInfo)
    }

    private fun setBottomInfo(sleepList: List<SleepInfo>) {
        // Keyed by day, so each day keeps only the last record put in, which is the newest given
        // the caller's sort.
        val sleepMap = mutableMapOf<Long, SleepInfo>()
        sleepList.forEach {
            sleepMap[it.day] = it
        }
        initQiSleepChar(sleepMap)
    }

    private fun initQiSleepChar(sleepMap: MutableMap<Long, SleepInfo>) {
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setNoDataText(getString(R.string.no_data))

        // Zero offsets let the bars fill the whole view. The dates are shown in the separate
        // tv_line_* TextViews that setQiSleepData fills.
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setViewPortOffsets(0f, 0f, 0f, 0f)

        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setBackgroundColor(Color.rgb(255,255,255))
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).description.isEnabled = false
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).isDragEnabled = false
        // 禁用缩放功能
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setScaleEnabled(false)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setPinchZoom(false)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setDrawGridBackground(false)

        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).setHighlightFullBarEnabled(false)

        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).xAxis.run {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            // Seven forced labels, one per bar at x 0..6.
            setLabelCount(7, true)
        }


        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).axisLeft.run {
            axisMinimum = 0f
            // Fixed top of 1440, which is 24 × 60 in the units totalTime is split by for the
            // labels. Bars keep one scale across days instead of scaling to the week's longest
            // night.
            axisMaximum = 1440f
            isEnabled = true
            setLabelCount(4, true)
            setDrawLabels(false)
            setDrawAxisLine(false)
        }

        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).axisRight.run {
            isEnabled = false
        }

        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).legend.run {
            isEnabled = false
        }

        setQiSleepData(sleepMap)

        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).animateXY(2000, 2000)
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).invalidate()
    }

    private fun setQiSleepData(sleepMap: MutableMap<Long, SleepInfo>) {
        val values = ArrayList<BarEntry>()
        val now = (requireActivity() as SleepActivity).date
        val markMap = mutableMapOf<Int, String>()
        // Last seven days, oldest first
        for (i in 6 downTo 0){
            val date = now - i * DAY
            // Lookup uses the same day index formula as the filter and the map keys, so a day with
            // no record shows a zero bar labelled 0h0m.
            val info = sleepMap[date / DAY + 1]
            if (info == null){
                values.add(BarEntry(6 - i.toFloat(), 0f))
                markMap[6 - i] = "0h0m"
            } else {
                values.add(BarEntry(6 - i.toFloat(), info.totalTime.toFloat()))
                // Mark text per bar index, e.g. totalTime 450 becomes "7h30m".
                markMap[6 - i] = "${info.totalTime / 60}h${info.totalTime % 60}m"
            }

            // The label index matches the bar x, so each date sits under its own bar.
            textView[6-i].setText(sdfMD.format(Date(date)))

        }
        // The marker gets the index-to-text map built above, keyed by the same x positions as the
        // entries.
        val mv = BarChartMarkView(requireContext(), markMap)
        mv.setChartView(requireView().findViewById<BarChart>(R.id.qi_sleep_chart))
        requireView().findViewById<BarChart>(R.id.qi_sleep_chart).marker = mv

        if (requireView().findViewById<BarChart>(R.id.qi_sleep_chart).data != null &&
            requireView().findViewById<BarChart>(R.id.qi_sleep_chart).data.dataSetCount > 0) {

            val set1 = requireView().findViewById<BarChart>(R.id.qi_sleep_chart).data.getDataSetByIndex(0) as BarDataSet
            set1.values = values
            requireView().findViewById<BarChart>(R.id.qi_sleep_chart).data.notifyDataChanged()
            requireView().findViewById<BarChart>(R.id.qi_sleep_chart).notifyDataSetChanged()

        } else {
            val set1: BarDataSet
            set1 = BarDataSet(values, "DataSet")
            set1.setDrawIcons(false)
            set1.color = ContextCompat.getColor(requireContext(), android.R.color.holo_orange_light)

            val data = BarData(set1)
            // Narrower bars than the hourly chart's 0.5, because only seven bars share the width.
            data.barWidth = 0.2f
            data.setDrawValues(false)
            requireView().findViewById<BarChart>(R.id.qi_sleep_chart).data = data
        }
    }

}
