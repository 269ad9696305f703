/*
 * Checks the step and sleep pages. Each holds day, week and month fragments, and each opens a
 * calendar whose cell for today carries a mark. The tests run with the default time zone set to
 * Asia/Shanghai, which the rule restores afterwards. Values are read through `page`, which finds
 * the first fragment of a class and reads a TextView from its view. One test seeds a sleep record
 * 40 days back straight into SpUtil. It then opens the sleep page on that day's midnight and
 * checks the month chart.
 */
package com.ct.watch.activitys.health

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.utils.SpUtil
import com.ct.watch.WatchTest
import com.ct.watch.activitys.health.sleep.SleepDayFragment
import com.ct.watch.activitys.health.sleep.SleepMonthFragment
import com.ct.watch.activitys.health.sleep.SleepWeekFragment
import com.ct.watch.activitys.health.step.StepDayFragment
import com.ct.watch.activitys.health.step.StepMonthFragment
import com.ct.watch.activitys.health.step.StepWeekFragment
import com.ct.watch.utils.SleepInfo
import com.ct.watch.utils.dayOf
import com.github.mikephil.charting.charts.BarChart
import com.haibin.calendarview.CalendarView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import standin.watch.StandInWatch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Steps and sleep from the health tab: the day, week and month pages and the calendar of days, on a
 * phone east of UTC (a day's local midnight falls on the UTC day before).
 */
class StepSleepTest : WatchTest() {

    /**
     * The rule is exposed through its getter, because JUnit needs a public field or method to find
     * it.
     */
    @get:Rule
    val shanghai = object : ExternalResource() {
        // The zone in force when the rule is created is the one put back in after().
        private val zone = TimeZone.getDefault()
        // Shanghai is UTC+8, so local midnight is 16:00 UTC on the day before.
        override fun before() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        override fun after() = TimeZone.setDefault(zone)
    }

    /**
     * Assumes the fragment is attached and has a view; requireView throws otherwise.
     */
    private fun Activity.page(cls: Class<out Fragment>, id: Int) = (this as FragmentActivity).supportFragmentManager
        .fragments.first { cls.isInstance(it) }.requireView().findViewById<TextView>(id).text.toString()

    /** The history calendar shows today's mark; tapping today opens that day without a history button. */
    private fun Activity.calendarToday(mark: String): Activity {
        click(R.id.iv_history)
        val calendar = follow().findViewById<CalendarView>(R.id.mCalendarView)
        // Day cells are tagged with their day number, so today's cell is found by curDay.
        val today = calendar.findViewWithTag<TextView>(calendar.curDay)
        // The cell shows the day number, then a newline, then the mark.
        assertEquals("${calendar.curDay}\n$mark", today.text.toString())
        today.performClick()
        val day = follow()
        // A day opened from the calendar hides its own history button, so calendars cannot stack.
        assertEquals(View.GONE, day.findViewById<View>(R.id.iv_history).visibility)
        return day
    }

    @Test
    fun stepsByDayWeekAndMonth() {
        val screen = watchScreen()
        screen.click(R.id.ll_step)
        val steps = follow()
        assertEquals(listOf("3456", "8000"), listOf(R.id.tv_steps, R.id.tv_goal).map { steps.page(StepDayFragment::class.java, it) })
        // The week total is the sum over the last seven days of the watch's steps.
        assertEquals("17988", steps.page(StepWeekFragment::class.java, R.id.tv_steps))
        val dayOfMonth = Calendar.getInstance()[Calendar.DAY_OF_MONTH]
        // Only days still in this month count: on the 2nd this sums days 0 and 1; from the 3rd on
        // it sums days 0 to 2.
        assertEquals((0 until minOf(3, dayOfMonth)).sumOf { watch.getSteps(it) }.toString(),
            steps.page(StepMonthFragment::class.java, R.id.tv_steps))
        val week = (steps as FragmentActivity).supportFragmentManager.fragments.first { it is StepWeekFragment }
        val chart = week.requireView().findViewById<BarChart>(R.id.bar_chart)
        // Entry 6 is today (3456) and entry 5 is yesterday.
        assertEquals(listOf(8012f, 3456f), listOf(5, 6).map { chart.data.getDataSetByIndex(0).getEntryForIndex(it).y })

        val day = steps.calendarToday("43")
        assertEquals("3456", day.page(StepDayFragment::class.java, R.id.tv_steps))
        val md = SimpleDateFormat("MM-dd", Locale.getDefault())
        val sixDaysAgo = Calendar.getInstance().apply { add(Calendar.DATE, -6) }.time
        // A week ends today and starts six days back, seven days in all, in MM-dd format.
        assertEquals("${md.format(sixDaysAgo)} - ${md.format(Date())}", day.page(StepWeekFragment::class.java, R.id.tv_date))
    }

    @Test
    fun sleepByDayWeekAndMonth() {
        // Last night is 6h45m; the night before, 5h30m: the day a tap opens shows which day it is.
        watch.setSleep(1, StandInWatch.night(1, 0, 90, 2, 90, 330))
        val screen = watchScreen()
        screen.click(R.id.ll_sleep)
        val sleep = follow()
        for (page in listOf(SleepDayFragment::class.java, SleepWeekFragment::class.java, SleepMonthFragment::class.java)) {
            // All three pages must open on last night's 6h45m, not the night before.
            assertEquals(listOf("6", "45"), listOf(R.id.tv_hour, R.id.tv_minute).map { sleep.page(page, it) })
        }
        val day = sleep.calendarToday("84")
        assertEquals(listOf("6", "45"), listOf(R.id.tv_hour, R.id.tv_minute).map { day.page(SleepDayFragment::class.java, it) })
    }

    @Test
    fun sleepMonthOfADayInAnEarlierMonth() {
        // 40 days ago is always in an earlier month; the calendar hands over that day's midnight.
        val day = Calendar.getInstance().apply { add(Calendar.DATE, -40); set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DATE), 0, 0, 0); set(Calendar.MILLISECOND, 0) }
        // The night is dated 07:00 local time on that day, and its day key comes from dayOf.
        val night = SleepInfo().apply { date = day.timeInMillis + 7 * 3600_000; this.day = dayOf(date); totalTime = 400 }
        SpUtil.getInstance().setStringValue("SleepHistory_$mac", JSONObject.toJSONString(listOf(night)))
        // The history is written before the page starts, so the month fragment reads it on
        // creation.
        val sleep = start(SleepActivity::class.java, Intent().putExtra("address", mac).putExtra("date", day.timeInMillis))
        val month = sleep.supportFragmentManager.fragments.first { it is SleepMonthFragment }.requireView()
        val bars = month.findViewById<BarChart>(R.id.sleep_chart).data.getDataSetByIndex(0)
        // There is one bar per day of that month, so a 30-day month gives 30 entries.
        assertEquals(day.getActualMaximum(Calendar.DATE), bars.entryCount)
        // The bar for day d sits at index d − 1 and holds the night's 400 minutes.
        assertEquals(400f, bars.getEntryForIndex(day[Calendar.DATE] - 1).y)
    }
}
