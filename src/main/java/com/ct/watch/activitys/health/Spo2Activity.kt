/*
 * Shows one blood-oxygen reading passed in through the intent, plus a seven-bar chart of the
 * latest stored readings up to that reading's time, and lets the user start or stop a measurement
 * on a connected device. initViewsAndEvents registers with EventBus, fills the header from intent
 * extras and wires the buttons. Only when an address extra is present does it load history through
 * initData. initData reads history from SpUtil under a key built from the address, filters and
 * sorts it, then initXieYangChar and setXieYangData draw it. EventBus delivers Spo2Result, which
 * resets the button and queries the device, and HistoryBloodOxygenInfo, which refreshes the header
 * and chart; onDestroy unregisters.
 */
package com.ct.watch.activitys.health

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import com.ct.watch.utils.DeviceConnectManager
import com.ct.watch.utils.HistoryBloodOxygenInfo
import com.ct.watch.utils.sdf
import com.ct.watch.utils.sdfTime
import com.ct.watch.widget.BarChartMarkView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.Date

class Spo2Activity : BaseActivity() {

    /**
     * Carries no data; only its arrival matters to onUserEvent.
     */
    class Spo2Result

    /**
     * Set only from the "address" extra; it also forms part of the SpUtil history key.
     */
    private var address: String? = null
    /**
     * Seven labels, one per chart bar, indexed in the same order as the bar positions in
     * setXieYangData. Lazy so findViewById runs after the layout exists.
     */
    private val textView by lazy {
        mutableListOf(
            findViewById<TextView>(R.id.tv_line_0),
            findViewById<TextView>(R.id.tv_line_1),
            findViewById<TextView>(R.id.tv_line_2),
            findViewById<TextView>(R.id.tv_line_3),
            findViewById<TextView>(R.id.tv_line_4),
            findViewById<TextView>(R.id.tv_line_5),
            findViewById<TextView>(R.id.tv_line_6)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the registration check in initViewsAndEvents.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Runs on the main thread because it touches views. Clearing the tag returns the button to its
     * idle state, so the next tap starts a measurement again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(result: Spo2Result) {
        findViewById<Button>(R.id.btn_upload).tag = null
        findViewById<Button>(R.id.btn_upload).text = getString(R.string.click_start_bo)
        DeviceConnectManager.getInstance().get(address)?.queryHistoryBloodOxygen()
    }

    /**
     * Repeats the header update from initViewsAndEvents, then rebuilds the chart so it ends at
     * this reading's date.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setBloodOxygenInfo(bloodOxygenInfo: HistoryBloodOxygenInfo) {
        ToastUtil.show(getString(R.string.click_bo_finish))
        findViewById<TextView>(R.id.tv_now_xieyang).text =
            sdfTime.format(Date(bloodOxygenInfo.date))
        findViewById<TextView>(R.id.tv_xieyang).text = bloodOxygenInfo.bo.toString()
        // Progress is the reading minus 80, floored at 0: 97 gives 17, 75 gives 0.
        findViewById<ProgressBar>(R.id.pb_xieyang).progress = Math.max(0, bloodOxygenInfo.bo - 80)
        initData(bloodOxygenInfo.date)
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Both default to 0 when the extra is missing, so the header then shows 0 and the epoch
        // time.
        val spo2 = intent.getIntExtra("xieYang", 0)
        val date = intent.getLongExtra("startTime", 0)
        findViewById<TextView>(R.id.tv_now_xieyang).text = sdfTime.format(Date(date))
        findViewById<TextView>(R.id.tv_xieyang).text = spo2.toString()
        findViewById<ProgressBar>(R.id.pb_xieyang).progress = Math.max(0, spo2 - 80)
        findViewById<ImageView>(R.id.iv_history).setOnClickListener {
            val intent = Intent(this, Spo2DataActivity::class.java).apply {
                putExtra("address", address)
            }
            startActivity(intent)
        }
        // The button tag holds the toggle state: null means idle, "1" means measuring. Each tap
        // flips the tag and text before calling the device.
        findViewById<Button>(R.id.btn_upload).setOnClickListener {
            if (findViewById<Button>(R.id.btn_upload).tag == null) {
                findViewById<Button>(R.id.btn_upload).tag = "1"
                findViewById<Button>(R.id.btn_upload).text = getString(R.string.click_stop_bo)
                DeviceConnectManager.getInstance().get(address)?.startMeasureBloodOxygen()
            } else {
                findViewById<Button>(R.id.btn_upload).tag = null
                findViewById<Button>(R.id.btn_upload).text = getString(R.string.click_start_bo)
                DeviceConnectManager.getInstance().get(address)?.stopMeasureBloodOxygen()
            }
        }
        // Without an address extra, button visibility stays as laid out and no history chart is
        // built.
        intent.getStringExtra("address")?.let {
            address = it
            // enable defaults to 1. A value of 0 hides both the upload button and the history
            // icon. The button is also hidden when no device is found for the address.
            val enable = intent.getIntExtra("enable", 1)
            if (DeviceConnectManager.getInstance().get(address!!) != null && enable != 0
            ) {
                findViewById<Button>(R.id.btn_upload).visibility = View.VISIBLE
            } else {
                findViewById<Button>(R.id.btn_upload).visibility = View.GONE
            }
            if (enable == 0) {
                findViewById<ImageView>(R.id.iv_history).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.iv_history).visibility = View.VISIBLE
            }
            initData(date)
        }
    }

    private fun initData(time: Long) {
        // The stored value is a JSON array; an empty or missing string yields an empty list.
        // Readings later than time are dropped and the rest are sorted oldest first, so the last
        // seven are the newest at or before time.
        val oxygenList =
            SpUtil.getInstance().getStringValue("BloodOxygenHistory_${address}").let {
                if (TextUtils.isEmpty(it)) mutableListOf() else {
                    JSONObject.parseArray(it, HistoryBloodOxygenInfo::class.java)
                }
            }.filter {
                it.date <= time
            }
                .sortedBy {
                    it.date
                }
        initXieYangChar(oxygenList)
    }


    /**
     * Dragging and zoom are off, and the left axis is fixed at 0 to 150 with hidden labels, so bar
     * heights stay comparable between refreshes.
     */
    private fun initXieYangChar(oxygenList: List<HistoryBloodOxygenInfo>) {
        with(findViewById<BarChart>(R.id.xie_yang_chart)) {
            setNoDataText(getString(R.string.no_data))
            setViewPortOffsets(0f, 0f, 0f, 0f)
            setBackgroundColor(Color.rgb(255, 255, 255))
            description.isEnabled = false
            setDragEnabled(false)
            setScaleEnabled(false)
            setPinchZoom(false)
            setDrawGridBackground(false)
            setHighlightFullBarEnabled(false)

            val formatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // Maps bar position 0..6 to the same list entry as setXieYangData. With 10
                    // readings, value 0 maps to index 3 and value 6 to index 9. With 4 readings,
                    // values 0..2 go negative and show "0%". Only the integer part of value is
                    // used.
                    var infoIndex = (oxygenList.size - 7 + value.toInt())
                    val rlt = if (infoIndex < 0) {
                        "0%"
                    } else {
                        oxygenList[infoIndex].bo.toString() + "%"
                    }
                    Log.i("getFormattedValue", "" + value.toInt() + ":" + rlt)
                    return rlt
                }
            }
            xAxis.run {
                position = XAxis.XAxisPosition.BOTTOM
                setDrawGridLines(false)
                // Forces exactly seven labels to line up with the seven bars.
                setLabelCount(7, true)
                valueFormatter = formatter
            }
            axisLeft.run {
                axisMinimum = 0f
                axisMaximum = 150f
                isEnabled = true
                setLabelCount(5, true)
                setDrawLabels(false)//是否显示Y轴文字
                setDrawAxisLine(false)//是否绘制Y轴线
            }
            axisRight.isEnabled = false
            legend.isEnabled = false
            setXieYangData(oxygenList)
            animateXY(2000, 2000)
            invalidate()
        }
    }


    private fun setXieYangData(oxygenList: List<HistoryBloodOxygenInfo>) {
        val values = ArrayList<BarEntry>()
        val xMark = LinkedHashMap<Int, String>()
        // There are always seven bars. With fewer readings, the leading bars are zero with "0%"
        // labels, so real readings sit at the right. For example, 3 readings leave i 0..3 empty
        // and map i 4..6 to indices 0..2.
        for (i in 0 until 7) {
            val ptr = oxygenList.size - 7 + i
            if (ptr < 0) {
                val value: Float = 0.toFloat()
                values.add(
                    BarEntry(i.toFloat(), value)
                )
                textView[i].text = "0%"

            } else {
                val value: Float = oxygenList[ptr].bo.toFloat()
                values.add(
                    BarEntry(i.toFloat(), value)
                )
                textView[i].text = "${oxygenList[ptr].bo}%"
                // Only bars backed by a reading get a key here, and the marker view receives this
                // map.
                xMark[i] = sdf.format(Date(oxygenList[ptr].date))
            }
        }
        val mv = BarChartMarkView(this, xMark)
        mv.setChartView(findViewById<BarChart>(R.id.xie_yang_chart))
        findViewById<BarChart>(R.id.xie_yang_chart).marker = mv
        val set1: BarDataSet
        // If the chart already holds a data set, as after an event refresh, only its values are
        // replaced and both the data and the chart are notified. Otherwise a new styled set is
        // created.
        if (findViewById<BarChart>(R.id.xie_yang_chart).data != null &&
            findViewById<BarChart>(R.id.xie_yang_chart).data.dataSetCount > 0
        ) {
            set1 = findViewById<BarChart>(R.id.xie_yang_chart).data.getDataSetByIndex(0) as BarDataSet
            set1.values = values
            findViewById<BarChart>(R.id.xie_yang_chart).data.notifyDataChanged()
            findViewById<BarChart>(R.id.xie_yang_chart).notifyDataSetChanged()
        } else {
            set1 = BarDataSet(values, "DataSet")
            set1.setDrawIcons(false)
            set1.color = ContextCompat.getColor(this, android.R.color.holo_orange_light)
            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(set1)
            val data = BarData(dataSets)
            // Bar width is 0.2 of the one-unit spacing between x positions.
            data.setBarWidth(0.2f)
            data.setDrawValues(false)
            findViewById<BarChart>(R.id.xie_yang_chart).data = data
        }
    }

    override fun getContentViewLayoutID() = R.layout.watch_activity_spo2
}
