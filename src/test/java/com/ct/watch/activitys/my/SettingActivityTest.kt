/*
 * Drives the watch settings screen as a user does: it is reached from the watch screen's second
 * tab and settings icon, its rows are tapped, and the dialogs and child screens they open are
 * answered, after which each test checks both what the watch received and what the rows now show.
 * The dialog and pick helpers act on whichever dialog was shown last. The through helper starts
 * the screen a row asks for, lets a block work it, and hands that screen's result back to the
 * settings screen itself with receiveResult. The weather tests send a request carrying a city and
 * wait for the forecast to reach the watch.
 */
package com.ct.watch.activitys.my

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.ct.bluetooth.R
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.watch.WatchTest
import com.ct.watch.widget.WheelDialogView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.widget.NumberPicker
import android.widget.TimePicker
import com.ct.watch.utils.sdfYMD
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import androidx.recyclerview.widget.RecyclerView
import com.ct.bluetooth.utils.SpUtil
import com.alibaba.fastjson.JSONObject
import com.haibin.calendarview.CalendarView

class SettingActivityTest : WatchTest() {

    private fun Activity.checked(id: Int) = findViewById<CheckBox>(id).isChecked
    /**
     * Taps each id on the latest dialog in order, idling after each tap so its posted work runs
     * before the next one. For example, dialog(R.id.iv_add, R.id.iv_add, R.id.btn_sure) raises the
     * screen time from 5 to 7 seconds and then confirms.
     */
    private fun dialog(vararg ids: Int) = ShadowDialog.getLatestDialog().also { d ->
        ids.forEach { d.findViewById<View>(it).performClick(); idle() }
    }

    /** Picks [item] on the open wheel dialog and confirms. */
    private fun pick(item: String) {
        val d = ShadowDialog.getLatestDialog()
        val wheel = d.findViewById<WheelDialogView>(R.id.dwdv_dialog)
        // first throws when no adapter item equals item, so a value the wheel does not offer fails
        // the test here.
        val at = (0 until wheel.adapter.count).first { wheel.adapter.getItem(it) == item }
        wheel.performItemClick(wheel, at, at.toLong())
        dialog(R.id.btn_sure)
    }

    private fun settings(): SettingActivity {
        val screen = watchScreen()
        screen.click(R.id.home_rb2)
        screen.click(R.id.iv_setting)
        // The cast fails if any screen other than the settings screen was started.
        return follow() as SettingActivity
    }

    @Test
    fun rowsReadFromTheWatchAndSent() {
        // Set before the screen opens, so the rows must be read back from the watch rather than
        // filled with defaults.
        watch.timingHeartRate = 10
        watch.setBatterySaving(true)
        val s = settings()
        // The rows fill in only after the watch's answers are handled on the looper, so this waits
        // for the time format row before reading the others.
        waitUntil("the settings") { s.text(R.id.tv_time_format).startsWith("24") }
        assertEquals("10" + s.getString(R.string.minute), s.text(R.id.tv_heart_rate))
        assertEquals("5" + s.getString(R.string.second), s.text(R.id.tv_screen_time))
        assertEquals("180BPM", s.text(R.id.tv_heart_top))
        assertEquals("8", s.text(R.id.tv_drink_count))
        assertEquals("09:00", s.text(R.id.tv_drink_start_time))
        assertTrue(s.checked(R.id.cb_shengdian))
        assertFalse(s.checked(R.id.cb_jiuzuo))

        // Choosing the 12-hour row sends timeSystem 0. The factory reset at the end of this test
        // turns it back to 1.
        s.click(R.id.ll_timeFormat); dialog(R.id.ll_12, R.id.bt_single_confirm)
        assertEquals(0, watch.timeSystem)
        assertTrue(s.text(R.id.tv_time_format).startsWith("12"))
        s.click(R.id.ll_heart_rate); dialog(R.id.ll_3, R.id.bt_single_confirm)
        assertEquals(30, watch.timingHeartRate)
        assertEquals("30" + s.getString(R.string.minute), s.text(R.id.tv_heart_rate))
        // Turning the sedentary reminder on also sends a period of 10.
        s.click(R.id.ll_jiuzuo)
        assertTrue(watch.isSedentaryReminder)
        assertEquals(10, watch.sedentaryPeriod.period.toInt())
        s.click(R.id.ll_find)
        assertEquals(1, watch.finds)
        s.click(R.id.ll_screen_time); dialog(R.id.iv_add, R.id.iv_add, R.id.btn_sure)
        assertEquals(7, watch.displayTime)
        assertEquals("7" + s.getString(R.string.second), s.text(R.id.tv_screen_time))
        s.click(R.id.ll_heart_rate_limit)
        assertTrue(watch.isMaxHeartRateEnabled)
        s.click(R.id.ll_heart_top); pick("200")
        assertEquals(200, watch.maxHeartRate)
        assertEquals("200BPM", s.text(R.id.tv_heart_top))
        s.click(R.id.ll_drink); s.click(R.id.ll_drink)
        // Picking a count of 6 leaves the interval at 60 until the interval pick further down sets
        // it.
        s.click(R.id.ll_drink_count); pick("6")
        assertEquals(6, watch.drinkWater.count)
        assertEquals(60, watch.drinkWater.period)
        assertEquals("6", s.text(R.id.tv_drink_count))
        s.click(R.id.ll_drink_start_time)
        // Only the hour is set on the picker, so the minutes stay as shown and the row reads
        // 10:00.
        ShadowDialog.getLatestDialog().findViewById<TimePicker>(R.id.timepicker).hour = 10
        dialog(R.id.btn_sure)
        assertEquals(10, watch.drinkWater.startHour)
        assertEquals("10:00", s.text(R.id.tv_drink_start_time))
        s.click(R.id.ll_drink_interval); pick("90")
        assertEquals(90, watch.drinkWater.period)
        // A 90-minute interval is shown in hours, as 1.5.
        assertEquals("1.5" + s.getString(R.string.hour), s.text(R.id.tv_drink_interval))
        s.click(R.id.ll_shengdian)
        assertFalse(watch.isBatterySaving)

        // After the reset, the watch is back to 24-hour time (1) and a 180 maximum heart rate.
        s.click(R.id.ll_factory_setting); dialog(R.id.bt_single_confirm)
        assertEquals(1, watch.timeSystem)
        assertEquals(180, watch.maxHeartRate)
    }

    /** Opens the screen [row] starts, lets [use] work it, and hands its result back. */
    private fun SettingActivity.through(row: Int, use: Activity.() -> Unit): Activity {
        click(row)
        val opened = follow()
        opened.use()
        // The block may finish the opened screen with a result, for example by onBackPressed. That
        // result code and intent are delivered here, matched by the opened screen's intent, and
        // the idle runs the settings screen's handling of them.
        shadowOf(this).receiveResult(opened.intent, shadowOf(opened).resultCode, shadowOf(opened).resultIntent)
        idle()
        return opened
    }

    private fun Activity.times(startH: Int, endH: Int) {
        findViewById<TimePicker>(R.id.mStartTime).hour = startH
        findViewById<TimePicker>(R.id.mEndTime).hour = endH
        click(R.id.btn_save)
    }

    @Test
    fun raiseToWakeDndAndMenstrualCycle() {
        val s = settings()
        // The do-not-disturb row shows hours and minutes unpadded ("22:0-7:0"), while the
        // raise-to-wake row pads them ("08:00-22:00").
        waitUntil("the dnd row") { s.text(R.id.tv_dnd) == "22:0-7:0" }
        assertEquals("08:00-22:00", s.text(R.id.tv_fanwan_time))
        // The first tap switches raise-to-wake off and hides its time row. The second switches it
        // back on so that row can be opened.
        s.click(R.id.ll_fanwan_on_screen)
        assertFalse(watch.isQuickView)
        assertFalse(s.findViewById<View>(R.id.ll_fanwan_on_screen_time).isShown)
        s.click(R.id.ll_fanwan_on_screen)
        s.through(R.id.ll_fanwan_on_screen_time) { times(9, 21) }
        assertEquals(21, watch.quickViewTime.endHour)
        assertEquals("09:00-21:00", s.text(R.id.tv_fanwan_time))
        // Closing the time screen means all day: it sends an end hour of 0, and the row shows the
        // all-day text.
        s.through(R.id.ll_fanwan_on_screen_time) { click(R.id.tv_close) }
        assertEquals(0, watch.quickViewTime.endHour)
        assertEquals(s.getString(R.string.all_day), s.text(R.id.tv_fanwan_time))
        // From 23 to 7 is refused with the end_gt_start toast and the screen stays open, so the
        // second try of 13 to 15 is the one saved.
        s.through(R.id.ll_dnd) { times(23, 7); waitForToast(getString(R.string.end_gt_start)); times(13, 15) }
        assertEquals(13, watch.doNotDisturb.startHour)
        assertEquals("13:0-15:0", s.text(R.id.tv_dnd))

        assertFalse(s.checked(R.id.cb_shenglizhouqi))
        s.click(R.id.ll_shenglizhouqi)
        // ll_0 and ll_2 turn on the menstrual and ovulation-day reminders and leave the ovulation
        // reminder off. The back press returns the choice.
        s.through(R.id.ll_warn_mode) { click(R.id.ll_0); click(R.id.ll_2); onBackPressed() }
        val sent = watch.physiologcalPeriod
        assertTrue(sent.isMenstrualReminder && sent.isOvulationDayReminder && !sent.isOvulationReminder)
        s.click(R.id.ll_zhouqi); pick("30")
        assertEquals(30, watch.physiologcalPeriod.physiologcalPeriod)
        assertEquals("30" + s.getString(R.string.day), s.text(R.id.tv_zhouqi))
        s.click(R.id.ll_warn_time)
        ShadowDialog.getLatestDialog().findViewById<TimePicker>(R.id.timepicker).hour = 20
        dialog(R.id.btn_sure)
        assertEquals(20, watch.physiologcalPeriod.reminderHour)
        assertEquals("20:00", s.text(R.id.tv_warn_time))
        s.click(R.id.ll_last_warn_date)
        val day = ShadowDialog.getLatestDialog().findViewById<NumberPicker>(R.id.datePicker)
        val today = day.value
        // A day one past today is refused with a toast, and the same dialog stays open, so the
        // picker is reset to today and confirmed again.
        day.value = today + 1
        dialog(R.id.btn_sure)
        assertEquals(s.getString(R.string.choose_time_gt_current_time), ShadowToast.getTextOfLatestToast())
        day.value = today
        dialog(R.id.btn_sure)
        assertEquals(s.text(R.id.tv_last_warn_date), sdfYMD.format(watch.physiologcalPeriod.startDate))
        // The stored start date falls on the day the picker showed, and the row shows that date as
        // yyyy-MM-dd.
        assertEquals(today, Calendar.getInstance().apply { time = watch.physiologcalPeriod.startDate }.get(Calendar.DATE))
        s.click(R.id.ll_period)
        val period = follow() as PeriodActivity
        val days = period.findViewById<CalendarView>(R.id.mCalendarView).touchables.filterIsInstance<TextView>()
        // At least one day cell of the period calendar holds two lines of text.
        assertTrue(days.any { it.text.contains("\n") })
    }

    @Test
    fun weatherAskedWithTheCityAsAParameterReachesTheWatch() {
        val s = settings()
        // The request is built directly, with the city as a parameter, and handled by the screen's
        // weather callback, bypassing the city screen.
        HttpClient.getInstance().get(HttpUrl.weather, mapOf("city" to "北京"), "weather").execute(SettingWeatherCallback(s, "北京", s))
        waitUntil("the weather on the watch") { watch.todayWeather != null }
        assertEquals("北京", watch.todayWeather.city)
    }

    @Test
    fun weatherForThePickedCityReachesTheWatchAndAutoLocationIsKept() {
        val s = settings()
        assertFalse(s.checked(R.id.cb_weather))
        s.through(R.id.ll_city) {
            val list = findViewById<RecyclerView>(R.id.mRecyclerView)
            val rows = (list.adapter as LetterIndexAdapter).data
            // The list mixes letter headers with cities, so only a content row named 北京 is tapped.
            list.tap(rows.indexOfFirst { it.name == "北京" && it.itemType == LetterIndexAdapter.ITEM_TYPE_CONTENT })
        }
        // The location row shows the city in Latin letters, and its case is ignored.
        assertEquals("beijing", s.text(R.id.tv_location).lowercase())
        waitUntil("the weather on the watch") { watch.todayWeather != null }
        assertEquals("北京", watch.todayWeather.city)
        assertEquals(6, watch.futureWeather.future.size)
        s.click(R.id.ll_weather)
        assertTrue(s.findViewById<View>(R.id.ll_weather_config).isShown)
        // Reads the weather_<mac> entry afresh on each call, so each check below sees the latest
        // write.
        val stored = { JSONObject.parseObject(SpUtil.getInstance().getStringValue("weather_$mac"), WeatherInfo::class.java) }
        assertTrue(stored().isChecked)

        // A picked city turns auto-location off; its toggle is kept for the next open. A located
        // city's name would come from AMap's own server, which is not here.
        s.through(R.id.ll_city) {
            assertFalse(intent.getBooleanExtra("isLocation", true))
            val list = findViewById<RecyclerView>(R.id.mRecyclerView)
            // Taps row 0 and then fetches its view holder again, so each use gets the checkbox as
            // currently bound.
            val toggle = { list.tap(0); list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cb_auto_location) }
            toggle().performClick()
            assertTrue(toggle().isSelected && stored().isLocation)
            toggle().performClick()
            assertFalse(stored().isLocation)
            assertEquals("#", (list.adapter as LetterIndexAdapter).data[0].pinyin)
            onBackPressed()
        }
        s.click(R.id.ll_city)
        // The toggle was left off, so the city screen is again opened with isLocation false.
        assertFalse(nextStarted().getBooleanExtra("isLocation", true))
    }
}
