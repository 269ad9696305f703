/*
 * Lets the user shape a ten-band equalizer with vertical seek bars, plots the chosen gains as a
 * filled curve and saves them as a named preset. Each bar's indicator text is a whole-number
 * position that indexes gains, and setData turns every bar into a label and a chart point. setData
 * runs on chart setup, on any bar change and on reset. Saving pairs each bar with freqs and
 * qValues by index into EqBaseData, wraps them in an EqBean and appends it to a JSON list kept in
 * SpUtil. vrsbs and values must be filled before initLineChart runs, since setData dereferences
 * both with !!.
 */
package com.ct.bluetooth.activitys.device.model.eq.customeq

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.bean.EqBaseData
import com.ct.bluetooth.bean.EqBean
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import com.ct.bluetooth.widget.seekbar.OnRangeChangedListener
import com.ct.bluetooth.widget.seekbar.RangeSeekBar
import com.ct.bluetooth.widget.seekbar.VerticalRangeSeekBar
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/**
 * The activity is the listener for all ten bars, so whichever bar moves, onRangeChanged redraws
 * the chart from every bar.
 */
class CustomEqActivity : BaseActivity(), OnRangeChangedListener {
    private var tfRegular: Typeface? = null
    private var tfLight: Typeface? = null
    /**
     * Ten bars in band order; index i lines up with values[i], freqs[i] and qValues[i]. Null until
     * initViewsAndEvents fills it, and every use goes through !!.
     */
    private var vrsbs: MutableList<VerticalRangeSeekBar>? = null
    private var values: MutableList<TextView>? = null
    /**
     * 25 steps from -12 to 12, so position p gives gain p - 12; for example, indicator text "15"
     * gives gains[15] = 3. Bar text outside 0..24 would throw ArrayIndexOutOfBoundsException in
     * the lookups.
     */
    private val gains: Array<Int> = arrayOf(
        -12, -11, -10, -9, -8, -7, -6, -5,
        -4, -3, -2, -1, 0, 1, 2,
        3, 4, 5, 6, 7, 8, 9,
        10, 11, 12
    )
    /**
     * Fixed per-band frequencies stored as the first EqBaseData field, in the same order as the
     * bars.
     */
    private val freqs: Array<Int> =
        arrayOf(32, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000)
    /**
     * Fixed per-band values stored as the third EqBaseData field; the user cannot change them.
     */
    private val qValues: Array<Float> = arrayOf(
        0.3F, 0.2F, 0.3F, 0.3F,
        0.3F, 0.3F, 0.3F, 0.3F,
        0.5F, 0.5F
    )


    /**
     * Styles the header, collects the ten labels and bars, resets the bars, draws the first chart
     * and wires the save and reset buttons, in that order.
     */
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        findViewById<TextView>(R.id.titleView).text = getString(R.string.sound_effect)
        findViewById<ImageView>(R.id.btn_back).setImageResource(R.mipmap.ic_chevron_left_48px)
        findViewById<TextView>(R.id.titleView).setTextColor(resources.getColor(R.color.white))
        findViewById<FrameLayout>(R.id.fl).setBackgroundResource(R.color.black)
        tfRegular = Typeface.createFromAsset(assets, "OpenSans-Regular.ttf");
        tfLight = Typeface.createFromAsset(assets, "OpenSans-Light.ttf");
        values = mutableListOf<TextView>(
            findViewById(R.id.tv_value_1),
            findViewById(R.id.tv_value_2),
            findViewById(R.id.tv_value_3),
            findViewById(R.id.tv_value_4),
            findViewById(R.id.tv_value_5),
            findViewById(R.id.tv_value_6),
            findViewById(R.id.tv_value_7),
            findViewById(R.id.tv_value_8),
            findViewById(R.id.tv_value_9),
            findViewById(R.id.tv_value_10),
        )
        vrsbs = mutableListOf<VerticalRangeSeekBar>(
            findViewById(R.id.vrsb_1),
            findViewById(R.id.vrsb_2),
            findViewById(R.id.vrsb_3),
            findViewById(R.id.vrsb_4),
            findViewById(R.id.vrsb_5),
            findViewById(R.id.vrsb_6),
            findViewById(R.id.vrsb_7),
            findViewById(R.id.vrsb_8),
            findViewById(R.id.vrsb_9),
            findViewById(R.id.vrsb_10),
        )
        // Position 12 maps to gains[12] = 0, so every band starts flat. The "0" format keeps the
        // indicator text a whole number, which the toInt() lookups depend on.
        vrsbs!!.forEach {
            it.setIndicatorTextDecimalFormat("0")
            it.setProgress(12F)
            // The listener is attached after setProgress, so the starting positions are charted by
            // initLineChart's setData call rather than through onRangeChanged.
            it.setOnRangeChangedListener(this)
        }

        // Must come after vrsbs and values are assigned, because its setData call reads both.
        initLineChart()
        findViewById<Button>(R.id.btn_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val nameInput = findViewById<EditText>(R.id.et_name)
                var name = nameInput.text.toString().trim()
                // A blank or whitespace-only name is rejected after the trim above; the
                // custom_effect string is shown and nothing is stored.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(getString(R.string.custom_effect))
                    return
                }
                val baseList = mutableListOf<EqBaseData>()
                vrsbs!!.forEachIndexed { index, vrsb ->
                    var value = gains[vrsb.indicatorText.toInt()]
                    // Every band is stored with its frequency, its current gain, its qValues entry
                    // and the fixed values 2 and an empty string, in bar order.
                    baseList.add(EqBaseData(freqs[index], value, qValues[index], 2, ""))
                }
                // The id 101 and the two nulls are the same for every preset saved here.
                val eqBean = EqBean(101, name, null, null, baseList)

                // All custom presets live as one JSON array string under this key; it is read,
                // extended and written back whole.
                val tempData = SpUtil.getInstance().getStringValue("custom_eq_list_data_temp")
                //  存的是自定义的model eq模式
                if (TextUtils.isEmpty(tempData)) {
                    val customEqs = mutableListOf(eqBean)
                    SpUtil.getInstance().setStringValue(
                        "custom_eq_list_data_temp", JSONObject.toJSONString(
                            customEqs
                        )
                    )
                } else {
                    // New presets are always appended, so saving the same name twice creates two
                    // entries. parseArray throws if the stored string is not a valid JSON array.
                    val customEqs = JSONObject.parseArray(tempData, EqBean::class.java)
                    customEqs.add(eqBean)
                    SpUtil.getInstance()
                        .setStringValue("custom_eq_list_data_temp", JSONObject.toJSONString(customEqs))
                }
                ToastUtil.show(getString(R.string.saved_successfully))
                // Result code 200 tells a caller that started this screen for a result that a
                // preset was added.
                setResult(200)
                finish()
            }
        })
        findViewById<Button>(R.id.btn_reset).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Returns every bar to position 12 (0 gain) and then refreshes the labels and
                // chart; the name field keeps its text.
                vrsbs!!.forEach {
                    it.setProgress(12F)
                }
                setData()
                findViewById<LineChart>(R.id.chart).invalidate()
            }

        })
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_custom_eq
    }

    /**
     * Sets up a fixed, non-interactive chart with hidden axes, legend and description. It builds
     * the data set through setData and plays a two-second animation, which runs only on this first
     * setup.
     */
    private fun initLineChart() {
        findViewById<LineChart>(R.id.chart).setViewPortOffsets(0f, 0f, 0f, 0f)
        findViewById<LineChart>(R.id.chart).setBackgroundColor(Color.rgb(0, 0, 0))
        // no description text
        findViewById<LineChart>(R.id.chart).getDescription().setEnabled(false)

        // disable touch gestures
        findViewById<LineChart>(R.id.chart).setTouchEnabled(false)

        // disable scaling and dragging
        findViewById<LineChart>(R.id.chart).setDragEnabled(false)
        findViewById<LineChart>(R.id.chart).setScaleEnabled(false)
        findViewById<LineChart>(R.id.chart).setPinchZoom(false)
        findViewById<LineChart>(R.id.chart).setDrawGridBackground(false)
        findViewById<LineChart>(R.id.chart).setMaxHighlightDistance(300f)
        val xAxis: XAxis = findViewById<LineChart>(R.id.chart).getXAxis()
        xAxis.setEnabled(false)
        val yAxis: YAxis = findViewById<LineChart>(R.id.chart).getAxisLeft()
        yAxis.setEnabled(false)
        yAxis.setAxisMaximum(18f)
        yAxis.mAxisRange = 1f
        // The visible range is -18..18, which leaves a margin around the ±12 gains; the fill
        // formatter reads this minimum as the floor of the fill.
        yAxis.setAxisMinimum(-18f)

        findViewById<LineChart>(R.id.chart).getAxisRight().setEnabled(false)

        setData()
        findViewById<LineChart>(R.id.chart).getLegend().setEnabled(false)
        findViewById<LineChart>(R.id.chart).animateXY(2000, 2000)
        // dont forget to refresh the drawing
        findViewById<LineChart>(R.id.chart).invalidate()
    }

    /**
     * Reads every bar and writes its signed gain into the matching label. It builds one entry per
     * band, with x as the band index 0..9 and y as the gain.
     */
    private fun setData() {
        val entries = arrayListOf<Entry>()
        vrsbs!!.forEachIndexed { index, vrsb ->
            val gain = gains[vrsb.indicatorText.toInt()]
            // Positive gains get an explicit plus sign, so 3 shows as "+3", while 0 and -4 show as
            // "0" and "-4".
            values!![index].setText(if (gain > 0) "+$gain" else "$gain")
            entries.add(Entry(index.toFloat(), gain.toFloat()))
        }
        val lineDataSet: LineDataSet
        // The first call, from initLineChart, builds the data set. Later calls only replace its
        // entries so the styling is kept.
        if (findViewById<LineChart>(R.id.chart).getData() != null &&
            findViewById<LineChart>(R.id.chart).getData().getDataSetCount() > 0
        ) {
            lineDataSet = findViewById<LineChart>(R.id.chart).getData().getDataSetByIndex(0) as LineDataSet
            lineDataSet.values = entries
            // Both notifications are needed after swapping entries, so the data's min/max and the
            // chart's layout are recomputed before the caller invalidates.
            findViewById<LineChart>(R.id.chart).getData().notifyDataChanged()
            findViewById<LineChart>(R.id.chart).notifyDataSetChanged()
        } else {
            // create a dataset and give it a type
            lineDataSet = LineDataSet(entries, "DataSet")
            // Cubic smoothing at intensity 0.2 rounds the line between the ten points instead of
            // drawing straight segments.
            lineDataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
            lineDataSet.cubicIntensity = 0.2f
            lineDataSet.setDrawFilled(true)
            lineDataSet.setDrawCircles(false)
            lineDataSet.lineWidth = 3.6f
            lineDataSet.circleRadius = 2f
            lineDataSet.circleColor = Color.WHITE
            lineDataSet.highLightColor = Color.rgb(255, 255, 255)
            lineDataSet.color = Color.WHITE
            lineDataSet.fillColor = resources.getColor(R.color.char_fill_color)
            lineDataSet.setFillAlpha(255)
            lineDataSet.setDrawHorizontalHighlightIndicator(false)
            lineDataSet.setDrawVerticalHighlightIndicator(false)
            // fill down to the bottom of the left axis
            lineDataSet.setFillFormatter(object : IFillFormatter {
                override fun getFillLinePosition(dataSet: ILineDataSet, dataProvider: LineDataProvider): Float {
                    // The floor is read from the axis minimum (-18) at draw time, so the filled
                    // area always reaches the bottom of the chart.
                    return findViewById<LineChart>(R.id.chart).getAxisLeft().axisMinimum
                }
            })

            // create a data object with the data sets
            val lineData = LineData(lineDataSet)
            lineData.setDrawValues(false)

            // set data
            findViewById<LineChart>(R.id.chart).setData(lineData)
        }
    }

    /**
     * Runs for every bar change, whether or not the user made it. leftValue and rightValue are
     * ignored, because setData reads the indicator text of all bars.
     */
    override fun onRangeChanged(
        view: RangeSeekBar?,
        leftValue: Float,
        rightValue: Float,
        isFromUser: Boolean
    ) {
        setData()
        findViewById<LineChart>(R.id.chart).invalidate()
    }

    /**
     * Touch start and stop need no handling, since all updates arrive through onRangeChanged.
     */
    override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
    }

    override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
    }

    companion object {
        /**
         * Opens the screen with a plain startActivity; if context is null, nothing is started.
         */
        fun forward(context: Context?) {
            val intent = Intent(context, CustomEqActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
