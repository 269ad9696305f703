/*
 * Shows one heart-rate reading for a device address as an arrow on a five-segment progress bar,
 * plus a seven-bar chart of the latest stored readings dated at or before a cutoff time. Setup
 * reads the intent extras, wires the buttons, then loads the history JSON from SpUtil, filters and
 * sorts it, and passes it to the chart. The upload button's tag is the flag that tells a single
 * measurement is running. EventBus delivers HeartResult, which resets that button and queries
 * history, and HistoryHeartRateInfo, which redraws the arrow, time and chart; the subscription is
 * opened in initViewsAndEvents and closed in onDestroy.
 */
package com.ct.watch.activitys.health

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import com.ct.watch.utils.DeviceConnectManager
import com.ct.watch.utils.HistoryHeartRateInfo
import com.ct.watch.utils.sdf
import com.ct.watch.utils.sdfTime
import com.ct.watch.widget.BarChartMarkView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.MPPointF

import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap

import kotlin.math.min

import kotlinx.android.synthetic.main.watch_activity_heart_rate.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HeartRateActivity : BaseActivity() {

    /**
     * Set from the "address" extra only after the click listeners are installed, so those
     * listeners read its value at click time, not at setup.
     */
    private var address: String? = null

    /**
     * The seven labels under the bars; index i names the bar at x = i in setHeartRateData. Lazy,
     * so the lookups run after the content view exists.
     */
    private val textView by lazy {
        mutableListOf<TextView>(
            findViewById(R.id.tv_line_0),
            findViewById(R.id.tv_line_1),
            findViewById(R.id.tv_line_2),
            findViewById(R.id.tv_line_3),
            findViewById(R.id.tv_line_4),
            findViewById(R.id.tv_line_5),
            findViewById(R.id.tv_line_6)
        )
    }

    /**
     * Reused by every selection callback and filled in place by getBarBounds.
     */
    private val onValueSelectedRectF = RectF()

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the guarded register in initViewsAndEvents.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(result: HeartResult) {
        // A null tag puts the toggle back in its "start" state, so the next click starts a
        // measurement again.
        btn_upload.setTag(null)
        btn_upload.text = getString(R.string.click_start_hr)
        DeviceConnectManager.instance[address]?.queryHistoryHeartRate()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setHeartRateInfo(heartRateInfo: HistoryHeartRateInfo) {
        ToastUtil.show(getString(R.string.click_hr_finish))
        setHeartRateProgress(heartRateInfo.hr)
        tv_now_heart.text = sdfTime.format(Date(heartRateInfo.date))
        // The cutoff is inclusive, so a stored entry dated exactly at this reading is among the
        // bars.
        initData(address, heartRateInfo.date)
    }


    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Both default to 0 when absent; a startTime of 0 makes the history filter keep only
        // entries dated at or before 0.
        val heartRate = intent.getIntExtra("heartRate",0)
        val startTime = intent.getLongExtra("startTime",0)

        // Deferred until layout, because setHeartRateProgress reads view widths that are 0 before
        // then.
        tv_now_heart.post {
            setHeartRateProgress(heartRate)
        }
        if (startTime > 0){
            tv_now_heart.text = sdfTime.format(Date(startTime))
        }
        iv_history.setOnClickListener {
            startActivity(
                Intent(this@HeartRateActivity, HeartRateDataActivity::class.java)
                    .putExtra("address", address)
            )
        }
        // Tag null means idle and "1" means measuring; each click flips the state and sends the
        // matching start or stop command.
        btn_upload.setOnClickListener {
            if (btn_upload.tag == null) {
                btn_upload.setTag("1")
                btn_upload.text = getString(R.string.click_stop_hr)
                DeviceConnectManager.instance[address]?.startMeasureOnceHeartRate()
            } else {
                btn_upload.setTag(null)
                btn_upload.text = getString(R.string.click_start_hr)
                DeviceConnectManager.instance[address]?.stopMeasureOnceHeartRate()
            }

        }
        address = intent.getStringExtra("address")
        // With no address the screen stops here: visibility stays as in the layout and no history
        // is loaded.
        address ?: return
        val enable = intent.getIntExtra("enable", 1)
        // The button is shown only when a manager entry exists for the address and enable is not
        // 0; enable defaults to 1.
        btn_upload.visibility = if (DeviceConnectManager.instance[address!!] != null && enable != 0) View.VISIBLE else View.GONE
        iv_history.visibility = if (enable == 0) View.GONE else View.VISIBLE
        initData(address, startTime)
    }

    private fun initData(address: String?, startTime: Long) {
        // History is stored per address. A missing or empty value gives an empty list, so the
        // chart shows seven zero bars.
        val json = SpUtil.getInstance().getStringValue("HeartRateHistory_$address")
        val heartRateHistory = when {
            TextUtils.isEmpty(json) -> mutableListOf<HistoryHeartRateInfo>()
            else -> JSONObject.parseArray(json, HistoryHeartRateInfo::class.java)
        }
        // Sorting ascending after the filter puts the most recent readings last, which is where
        // setHeartRateData takes its seven bars from.
        val topList = heartRateHistory.filter {
            it.date <= startTime
        }.sortedBy {
            it.date
        }
        initHeartRateChar(topList)
    }


    /**
     * Segments are [0,119), [119,139), [139,159), [159,179) and 179 up, each one fifth of the bar.
     * With width 500, hr 60 gives 100*60/119 = 50, and hr 150 gives 200 + 100*11/20 = 255. Half
     * the arrow width is then subtracted so the arrow is centred.
     */
    private fun setHeartRateProgress(heartRateHr: Int) {
        tv_heart_rate.text = heartRateHr.toString()
        val parentWidth = iv_heart_rate_progress.width
        // Integer division, so any remainder of the width is dropped from each segment.
        val parentWidthFirst = parentWidth / 5
        val jianTouWidth = iv_heart_rate_jiantou.width
        iv_heart_rate_jiantou.visibility = View.VISIBLE
        // the progress bar is split into five equal segments; place the arrow inside the matching one
        (iv_heart_rate_jiantou.layoutParams as LinearLayout.LayoutParams).apply {

            when {
                heartRateHr < 119 -> {
                    leftMargin = (parentWidthFirst *  (heartRateHr ) / 119) - ( jianTouWidth/ 2 )
                }
                heartRateHr < 139 -> {
                    leftMargin =  (parentWidthFirst + (parentWidthFirst *  (heartRateHr -119) / 20)) - ( jianTouWidth/ 2 )
                }
                heartRateHr < 159 -> {
                    leftMargin =  ((parentWidth*2/5) + (parentWidthFirst *  (heartRateHr -139) / 20)) - ( jianTouWidth/ 2 )
                }
                heartRateHr < 179 -> {
                    leftMargin =  ((parentWidth*3/5) + (parentWidthFirst *  (heartRateHr -159) / 20)) - ( jianTouWidth/ 2 )
                }
                else -> {
                    // Values above 199 are clamped, so the arrow stops at the right end of the
                    // bar.
                    leftMargin =  ((parentWidth*4/5) + (parentWidthFirst *  (min(199,heartRateHr) -179) / 20)) - ( jianTouWidth/ 2)
                }
            }
        }.also {
            // Assigning the params back makes the view lay itself out again with the new margin.
            iv_heart_rate_jiantou.layoutParams = it
        }
    }


    private fun initHeartRateChar(infos: List<HistoryHeartRateInfo>) {
        heart_chart.setNoDataText(getString(R.string.no_data))
        heart_chart.setViewPortOffsets(0f, 0f, 0f, 0f)
        heart_chart.setBackgroundColor(Color.rgb(255, 255, 255))
        // disable description text
        heart_chart.description.isEnabled = false
        heart_chart.setDrawValueAboveBar(true)
        heart_chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (e == null) return
                val bounds = onValueSelectedRectF
                heart_chart.getBarBounds(e as BarEntry, bounds)
                val position =
                    heart_chart.getPosition(e, YAxis.AxisDependency.LEFT)
                Log.i("bounds", bounds.toString())
                Log.i("position", position.toString())
                Log.i(
                    "x-index",
                    "low: " + heart_chart.lowestVisibleX + ", high: " + heart_chart.highestVisibleX
                )
                // The point comes from a pool and is only logged, so it is returned right away.
                MPPointF.recycleInstance(position)
            }

            override fun onNothingSelected() {}
        })
        // Dragging and zooming are off, so all seven bars stay in view.
        heart_chart.isDragEnabled = false
        heart_chart.setScaleEnabled(false)
        heart_chart.setPinchZoom(false)
        heart_chart.setDrawGridBackground(false)
        heart_chart.isHighlightFullBarEnabled = false
        val xAxis = heart_chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setLabelCount(7, true)
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // Uses the same offset as setHeartRateData so each label matches its bar. With 10
                // readings, x = 0 maps to index 3; with fewer than 7 readings, the leading
                // positions show "0".
                val index = value.toInt() + (infos.size - 7)
                return if (index < 0) "0" else infos[index].hr.toString()
            }
        }
        val leftAxis = heart_chart.axisLeft
        leftAxis.axisMinimum = 0f
        // The y range is fixed at 0–200, so readings above 200 go past the top of the axis.
        leftAxis.axisMaximum = 200f
        leftAxis.isEnabled = true
        leftAxis.setLabelCount(5, true)
        leftAxis.setDrawLabels(false)
        leftAxis.setDrawAxisLine(false)
        val rightAxis = heart_chart.axisRight
        rightAxis.isEnabled = false
        val l = heart_chart.legend
        l.isEnabled = false
        setHeartRateData(infos)
        heart_chart.animateXY(2000, 2000)
        heart_chart.invalidate()
    }

    private fun setHeartRateData(infos: List<HistoryHeartRateInfo>) {
        val values = ArrayList<BarEntry>()
        val dates = LinkedHashMap<Int, String>()
        // With 3 readings, i = 0..3 gives negative indices, so those bars are zero, and i = 4..6
        // show readings 0..2. Padding bars get no entry in dates.
        for (i in 0 until 7) {
            val index = i + (infos.size - 7)
            if (index < 0) {
                values.add(BarEntry(i.toFloat(), 0f))
                textView[i].setText("0")
            } else {
                values.add(
                    BarEntry(
                        i.toFloat(),
                        infos[i + (infos.size - 7)].hr.toFloat()
                    )
                )
                textView[i].setText(infos[i + (infos.size - 7)].hr.toString())
                // Keyed by bar x, so the marker can look up the date of the selected bar.
                dates[i] = sdf.format(Date(infos[i + (infos.size - 7)].date))
            }
        }

        // create a custom MarkerView showing the dates of the bars
        val mv = BarChartMarkView(this@HeartRateActivity, dates)
        mv.setChartView(heart_chart) // For bounds control
        heart_chart.marker = mv // Set the marker to the chart

        var set1: BarDataSet
        // When a HistoryHeartRateInfo event reloads the chart, the existing dataset is reused.
        // Both the data and the chart must be notified before the new values are drawn.
        if (heart_chart.data != null &&
            heart_chart.data.dataSetCount > 0
        ) {
            set1 = heart_chart.data.getDataSetByIndex(0) as BarDataSet
            set1.values = values
            heart_chart.data.notifyDataChanged()
            heart_chart.notifyDataSetChanged()
        } else {
            // create a dataset
            set1 = BarDataSet(values, "DataSet")
            set1.setDrawIcons(false)
            set1.color = ContextCompat.getColor(this, android.R.color.holo_orange_light)
            val data = BarData(set1)
            // Measured in x units, where one unit is the gap between bars.
            data.barWidth = 0.2f
            data.setDrawValues(false)
            heart_chart.data = data
        }
    }

    /**
     * Only the fact that this event arrived is used; its heartRate is not read here.
     */
    class HeartResult(heartRate: Int) {
        var heartRate: Int = heartRate
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_heart_rate
    }


}
