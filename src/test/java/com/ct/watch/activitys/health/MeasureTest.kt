/*
 * Runs the heart-rate, blood-pressure and SpO2 pages through one shared scenario, measureOnce. It
 * covers a cancelled measurement, a finished one and the chart marker for the new bar. It then
 * checks the month-grouped history and the single-reading page the history opens. The watch's
 * measurement time is passed by advancing the main looper rather than by waiting. A last test
 * checks that a result arriving with no watch still resets the button.
 */
package com.ct.watch.activitys.health

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import com.ct.bluetooth.R
import com.ct.watch.WatchTest
import com.ct.watch.utils.sdf
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.YAxis
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.watch.StandInWatch
import java.time.Duration
import java.util.Date

/** Heart rate, blood pressure and SpO2: measured once from the health tab, charted, listed by month. */
class MeasureTest : WatchTest() {

    /** Taps the chart's bar [x] as a user would and returns what its marker shows. */
    private fun BarChart.mark(x: Int): String {
        // getPosition returns pixels only after the chart has a size, so the chart is measured and
        // laid out first.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 600)
        // Converts bar [x]'s value to screen coordinates; only its x is used, and the tap is made
        // at y = 300, halfway down the 600 px chart.
        val p = getPosition(data.getDataSetByIndex(0).getEntryForIndex(x), YAxis.AxisDependency.LEFT)
        val now = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, 300f, 0))
        dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, 300f, 0))
        // The marker's text is filled in while the highlighted chart draws, so drawing once is
        // needed before reading it.
        draw(Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)))
        return (marker as MarkerView).findViewById<TextView>(R.id.tv_content).text.toString()
    }

    /**
     * From the health tab's [row]: measure once with the stand-in watch ([shown] the reading after),
     * the newest bar's marker dates it, the history lists it under its month and opens it alone.
     */
    private fun measureOnce(row: Int, kind: Int, chart: Int, start: String, readings: () -> List<Date>,
                            shown: (Activity) -> String, reading: String) {
        val screen = watchScreen()
        screen.click(row)
        val page = follow()
        page.click(R.id.btn_upload)
        // The first tap starts a measurement and the second cancels it; the button label must
        // return to [start].
        assertTrue(watch.isMeasuring(kind))
        page.click(R.id.btn_upload)
        assertFalse(watch.isMeasuring(kind))
        assertEquals(start, page.text(R.id.btn_upload))

        page.click(R.id.btn_upload)
        // Advances the main looper past the watch's measuring time, so a reading arrives without
        // waiting for real.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StandInWatch.MEASURE_MILLIS))
        waitUntil("the reading") { shown(page) == reading }
        assertEquals(start, page.text(R.id.btn_upload))
        // single() proves the cancelled run left no reading behind.
        val date = readings().single()
        // Bar 6 is the newest bar, and its marker shows the reading's date in the app's shared
        // format.
        assertEquals(sdf.format(date), page.findViewById<BarChart>(chart).mark(6))

        page.click(R.id.iv_history)
        val history = follow()
        val list = history.findViewById<ExpandableListView>(R.id.mExpandableListView)
        list.expandGroup(0)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // After expanding group 0 there are two rows: the month header and the one reading.
        assertEquals(2, list.childCount)
        // The SpO2 list adds a "%" that the other values lack, so it is removed before comparing.
        assertEquals(reading, list.getChildAt(1).findViewById<TextView>(R.id.tv_value).text.toString().removeSuffix("%"))
        // Flat position 1 is the reading row under the header, and tapping it opens a page for
        // that reading alone.
        list.performItemClick(list.getChildAt(1), 1, 0)
        val one = follow()
        assertEquals(reading, shown(one))
    }

    @Test
    fun heartRate() {
        watch.heartRate = 88
        measureOnce(R.id.ll_heart_rate, StandInWatch.HEART_RATE, R.id.heart_chart, "Measure heart rate",
            { watch.heartRates.map { it.date } }, { it.text(R.id.tv_heart_rate) }, "88")
    }

    @Test
    fun bloodPressure() {
        watch.setBloodPressure(131, 84)
        measureOnce(R.id.ll_blood_pressure, StandInWatch.BLOOD_PRESSURE, R.id.xie_ya_chart, "Measure blood pressure",
            { watch.bloodPressures.map { it.date } }, { it.text(R.id.tv_sbp) + "/" + it.text(R.id.tv_dbp) }, "131/84")
    }

    @Test
    fun bloodOxygen() {
        watch.bloodOxygen = 95
        measureOnce(R.id.ll_spo2, StandInWatch.BLOOD_OXYGEN, R.id.xie_yang_chart, "Measure blood oxygen",
            { watch.bloodOxygens.map { it.date } }, { it.text(R.id.tv_xieyang) }, "95")
    }

    @Test
    fun openedWithoutAWatch() {
        // Started directly, with no address extra.
        val page = start(Spo2Activity::class.java)
        page.click(R.id.btn_upload)
        // A result posted with no watch bound must still reset the button to its idle label.
        EventBus.getDefault().post(Spo2Activity.Spo2Result())
        idle()
        assertEquals("Measure blood oxygen", page.text(R.id.btn_upload))
    }
}
