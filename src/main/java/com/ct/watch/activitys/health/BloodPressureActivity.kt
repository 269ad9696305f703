/*
 * Shows one blood pressure reading from a watch and a stacked bar chart of up to seven stored
 * readings taken at or before that reading's time. The reading, its time, the device address and
 * an enable flag arrive as Intent extras in initViewsAndEvents. setData paints the numbers and a
 * 40-segment range strip, and initData loads the stored history for the address and hands it to
 * initXieYaChar and setXieYaData. A start/stop button asks the device connection to measure, and
 * EventBus messages handled on the main thread report a cancelled or finished measurement, which
 * redraws the reading and the chart.
 */
package com.ct.watch.activitys.health

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import com.ct.watch.utils.sdf
import com.ct.watch.utils.sdfTime
import com.ct.watch.utils.DeviceConnectManager
import com.ct.watch.utils.HistoryBloodPressureInfo
import com.ct.watch.widget.BarChartMarkView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

import kotlinx.android.synthetic.main.watch_activity_blood_pressure.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.Date

class BloodPressureActivity : BaseActivity() {

    /**
     * Device address, used as the key into DeviceConnectManager and into the stored history.
     */
    private var address: String? = null

    /**
     * The 40 segments of the range strip, in the order setData indexes them; lazy, so findViewById
     * runs on first use rather than when the object is constructed.
     */
    private val views: MutableList<View> by lazy {
        mutableListOf<View>(
            findViewById(R.id.v_1),
            findViewById(R.id.v_2),
            findViewById(R.id.v_3),
            findViewById(R.id.v_4),
            findViewById(R.id.v_5),
            findViewById(R.id.v_6),
            findViewById(R.id.v_7),
            findViewById(R.id.v_8),
            findViewById(R.id.v_9),
            findViewById(R.id.v_10),
            findViewById(R.id.v_11),
            findViewById(R.id.v_12),
            findViewById(R.id.v_13),
            findViewById(R.id.v_14),
            findViewById(R.id.v_15),
            findViewById(R.id.v_16),
            findViewById(R.id.v_17),
            findViewById(R.id.v_18),
            findViewById(R.id.v_19),
            findViewById(R.id.v_20),
            findViewById(R.id.v_21),
            findViewById(R.id.v_22),
            findViewById(R.id.v_23),
            findViewById(R.id.v_24),
            findViewById(R.id.v_25),
            findViewById(R.id.v_26),
            findViewById(R.id.v_27),
            findViewById(R.id.v_28),
            findViewById(R.id.v_29),
            findViewById(R.id.v_30),
            findViewById(R.id.v_31),
            findViewById(R.id.v_32),
            findViewById(R.id.v_33),
            findViewById(R.id.v_34),
            findViewById(R.id.v_35),
            findViewById(R.id.v_36),
            findViewById(R.id.v_37),
            findViewById(R.id.v_38),
            findViewById(R.id.v_39),
            findViewById(R.id.v_40)
        )
    }

    /**
     * Seven labels under the chart columns, where index i matches bar i in setXieYaData.
     */
    private val textView: MutableList<TextView> by lazy {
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

    //取消测血压时,发送设备更新数据回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(result: BloodPressureResult) {
        // Clearing the tag returns the button to its idle state, so the next click starts a new
        // measurement.
        btn_upload.tag = null
        btn_upload.text = getString(R.string.click_start_bp)
        // With no connection for this address, the history query is skipped.
        val connect = DeviceConnectManager.getInstance().get(address)
        connect?.queryHistoryBloodPressure()
    }

    //设置测血压结束之后数据回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setBloodPressureInfo(bloodPressureInfo: HistoryBloodPressureInfo) {
        ToastUtil.show(getString(R.string.click_bp_finish))
        setData(bloodPressureInfo.sbp, bloodPressureInfo.dbp)
        tv_now_xieya.text = sdfTime.format(Date(bloodPressureInfo.date))
        // The new reading's date is the cutoff, so that reading becomes the rightmost column if it
        // is already in the stored history.
        initData(bloodPressureInfo.date)
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)

        // Guarded so that a repeated call does not register the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Missing extras default to 0, which setData shows as "0"; the strip is left unpainted
        // because the computed segment index is negative.
        val dbp = intent.getIntExtra("dbp", 0)
        val sbp = intent.getIntExtra("sbp", 0)
        setData(sbp, dbp)

        // startTime defaults to 0 and serves both as the shown time and as the history cutoff in
        // initData.
        val startTime = intent.getLongExtra("startTime", 0)
        tv_now_xieya.text = sdfTime.format(Date(startTime))

        //历史记录
        iv_history.setOnClickListener {
            val intent = Intent(this@BloodPressureActivity, BloodDataActivity::class.java)
            intent.putExtra("address", address)
            startActivity(intent)
        }

        //手动测血压
        btn_upload.setOnClickListener {
            // The tag records the state: null means idle and "1" means a measurement was started;
            // onUserEvent also resets it to null.
            if (btn_upload.tag == null) {
                btn_upload.tag = "1"
                btn_upload.text = getString(R.string.click_stop_bp)
                val connect = DeviceConnectManager.getInstance().get(address)
                connect?.startMeasureBloodPressure()
            } else {
                btn_upload.tag = null
                btn_upload.text = getString(R.string.click_start_bp)
                val connect = DeviceConnectManager.getInstance().get(address)
                connect?.stopMeasureBloodPressure()
            }
        }

        // address is set only here, after the listeners are attached. Without an "address" extra
        // the listeners and event handlers find no connection and send nothing.
        address = intent.getStringExtra("address")
        address?.let {
            // enable defaults to 1; a value of 0 hides both the measure button and the history
            // icon.
            val enable = intent.getIntExtra("enable", 1)
            // The button is also hidden when no connection exists for the address.
            if (DeviceConnectManager.getInstance().get(it) == null || enable == 0) {
                btn_upload.visibility = View.GONE
            } else {
                btn_upload.visibility = View.VISIBLE
            }

            if (enable == 0) {
                iv_history.visibility = View.GONE
            } else {
                iv_history.visibility = View.VISIBLE
            }

            // Reached only with a non-null address, so without one the chart is never set up.
            initData(startTime)
        }
    }

    /**
     * 设置UI
     */
    private fun setData(sbp: Int, dbp: Int) {
        tv_sbp.text = sbp.toString()
        tv_dbp.text = dbp.toString()

        // Maps a pressure onto the 40 segments, where 40 gives 0 and 200 gives 40. For 120/80, sbp
        // gives 80*40/160 = 20 and dbp gives 10, so segments 10 to 20 turn yellow and the rest
        // turn gray. Integer division truncates, so 43 gives 0.
        val sbpViewNum = (sbp - 40) * 40 / 160
        val dbpViewNum = (dbp - 40) * 40 / 160
        // If either value maps to 0 or less, or dbp is not below sbp, the strip keeps the colours
        // it already had.
        if (sbpViewNum > 0 && dbpViewNum > 0 && dbpViewNum < sbpViewNum) {
            views.forEachIndexed { index, view ->
                when (index) {
                    in dbpViewNum..sbpViewNum -> {
                        view.setBackgroundResource(R.drawable.bg_e4_yellow)
                    }
                    else -> {
                        view.setBackgroundResource(R.drawable.bg_e4_gray)
                    }
                }
            }
        }
    }

    /**
     * 图表
     */
    private fun initData(startTime: Long) {
        // Stays empty when nothing is stored under this address key, which leaves the chart with
        // seven zero bars.
        var infos: MutableList<HistoryBloodPressureInfo> = mutableListOf()
        val json =
            SpUtil.getInstance().getStringValue("BloodPressureHistory_" + address)

        if (!TextUtils.isEmpty(json)) {
            infos = JSONObject.parseArray(json, HistoryBloodPressureInfo::class.java)
        }

        // Only readings at or before startTime count, sorted oldest first so the last elements are
        // the newest.
        val sort = infos.filter { it.date <= startTime }.sortedBy { it.date }
        initXieYaChar(sort)
    }

    /**
     * Sets up a fixed chart without dragging or zoom and with a hidden left scale, then fills it
     * and animates it over two seconds.
     */
    private fun initXieYaChar(infos: List<HistoryBloodPressureInfo>) {
        xie_ya_chart.setNoDataText(getString(R.string.no_data))
        xie_ya_chart.setViewPortOffsets(0f, 0f, 0f, 0f)
        xie_ya_chart.setBackgroundColor(Color.rgb(255, 255, 255))

        xie_ya_chart.description.isEnabled = false
        xie_ya_chart.setDrawValueAboveBar(true)
        xie_ya_chart.isDragEnabled = false
        xie_ya_chart.setScaleEnabled(false)
        xie_ya_chart.setPinchZoom(false)
        xie_ya_chart.setDrawGridBackground(false)
        xie_ya_chart.isHighlightFullBarEnabled = false

        val xAxis = xie_ya_chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setLabelCount(7, true)
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val index = value.toInt()
                // Labels are right-aligned like the bars in setXieYaData. With 3 readings, label 4
                // maps to infos[0], while labels 0 to 3 give negative positions and show "0%".
                val infoIndex = infos.size - 7 + index
                val formatterValue =
                    if (infoIndex < 0) "0%" else "${infos[infoIndex].sbp}%"
                Log.i("getFormattedValue", "$index:$formatterValue")
                return formatterValue
            }
        }

        val left = xie_ya_chart.axisLeft
        left.axisMinimum = 0f
        // Each stacked bar reaches sbp plus dbp, so 120/80 gives 200 on this fixed 0 to 300 scale.
        left.axisMaximum = 300f
        left.isEnabled = true
        left.setLabelCount(5, true)
        left.setDrawLabels(false)
        left.setDrawAxisLine(false)

        xie_ya_chart.axisRight.isEnabled = false
        xie_ya_chart.legend.isEnabled = false

        setXieYaData(infos)

        xie_ya_chart.animateXY(2000, 2000)
        xie_ya_chart.invalidate()
    }

    /**
     * Builds exactly seven stacked entries, one per column, and the date map used by the marker.
     */
    private fun setXieYaData(infos: List<HistoryBloodPressureInfo>) {
        val values = ArrayList<BarEntry>()
        val map = LinkedHashMap<Int, String>()
        for (i in 0 until 7) {
            // The position i - 7 + size right-aligns the newest readings. With size 3, columns 0
            // to 3 get nothing and columns 4, 5 and 6 get infos[0], [1] and [2]. With more than
            // seven readings, only the last seven are shown.
            val info = infos.getOrNull(i - 7 + infos.size)
            info?.let {
                values.add(
                    BarEntry(
                        i.toFloat(),
                        floatArrayOf(info.sbp.toFloat(), info.dbp.toFloat())
                    )
                )
                textView[i].text = "${info.sbp}\n${info.dbp}"
                // Only filled columns get a date, so the marker map has no keys for empty columns.
                map[i] = sdf.format(Date(info.date))
            } ?: run {
                values.add(BarEntry(i.toFloat(), floatArrayOf(0f, 0f)))
                textView[i].text = "0\n0"
            }
        }

        val mv = BarChartMarkView(this, map)
        mv.chartView = xie_ya_chart
        xie_ya_chart.marker = mv

        val set1: BarDataSet
        // On later calls, such as after a finished measurement, the existing data set is reused
        // and only its values are replaced. Both the data and the chart are then told to
        // recompute.
        if (xie_ya_chart.data != null && xie_ya_chart.data.dataSetCount > 0) {
            set1 = xie_ya_chart.data.getDataSetByIndex(0) as BarDataSet
            set1.values = values
            xie_ya_chart.data.notifyDataChanged()
            xie_ya_chart.notifyDataSetChanged()
        } else {
            // Runs on the first call only, so the colours, stack labels and bar width set here
            // persist through later updates.
            set1 = BarDataSet(values, "DataSet")
            set1.setDrawIcons(false)

            val colors: MutableList<Int> = ArrayList()
            // Two colours, one per stack part, in the same order as the sbp and dbp values of each
            // entry.
            colors.add(ContextCompat.getColor(this, android.R.color.holo_orange_light))
            colors.add(ContextCompat.getColor(this, android.R.color.holo_orange_dark))
            set1.colors = colors

            set1.stackLabels = arrayOf(getString(R.string.sbp_), getString(R.string.dbp_))

            val data = BarData(set1)
            data.barWidth = 0.2f
            data.setDrawValues(false)
            xie_ya_chart.data = data
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops events from reaching the destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun getContentViewLayoutID(): Int = R.layout.watch_activity_blood_pressure

    /**
     * Posting this event triggers onUserEvent, which acts on its arrival and does not read
     * bloodPressure.
     */
    class BloodPressureResult(var bloodPressure: String)
}
