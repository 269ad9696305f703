/*
 * Shows a month calendar in which each day with stored step data is marked with the percentage of
 * its step goal reached. The header label follows the calendar's month changes, and the arrow
 * buttons page between months. Step records are read once as JSON from SpUtil under a per-device
 * key and turned into calendar marks. Clicking a day that is not ahead of now opens StepActivity
 * for that day.
 */
package com.ct.watch.activitys.health

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.SpUtil
import com.ct.watch.utils.StepInfo
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.watch_activity_step_data.*

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import kotlin.math.min

/**
 * 步数监测历史
 */
class StepDataActivity : BaseActivity(), CalendarView.OnMonthChangeListener,
    CalendarView.OnYearChangeListener {

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        mCalendarView.setOnMonthChangeListener(this)
        // The month is written as a plain integer, so single-digit months have no leading zero,
        // for example "-3" rather than "-03".
        tv_date.text = "${mCalendarView.curYear}-${mCalendarView.curMonth}"

        iv_left.setOnClickListener {
            mCalendarView.scrollToPre(true)
        }
        iv_right.setOnClickListener {
            mCalendarView.scrollToNext(true)
        }

        initData()
    }

    /**
     * Builds a marked calendar day; the scheme text is drawn as the day's label.
     */
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color//如果单独标记颜色、则会使用这个颜色
        calendar.scheme = text
        return calendar
    }

    private fun initData() {
        val address = intent.getStringExtra("address")
        val json = SpUtil.getInstance().getStringValue("StepHistory_$address")

        val list = if (TextUtils.isEmpty(json)) {
            ArrayList<StepInfo>()
        } else {
            JSONObject.parseArray(json, StepInfo::class.java)
        }

        val map = HashMap<String, Calendar>()
        for (stepInfo in list) {
            val cal = java.util.Calendar.getInstance()
            cal.time = Date(stepInfo.date)

            val year = cal[java.util.Calendar.YEAR]
            // java.util.Calendar counts months from 0, while the calendar view counts from 1,
            // hence the +1.
            val month = cal[java.util.Calendar.MONTH] + 1
            val day = cal[java.util.Calendar.DAY_OF_MONTH]

            // This uses integer division capped at 100. For example, 4500 steps with a goal of
            // 6000 gives 75, 9000 steps gives 150 which is capped to 100, and a goal of 0 gives
            // "0" so there is no division by zero.
            val percent = if (stepInfo.goalStep != 0) {
                min(100, stepInfo.steps * 100 / stepInfo.goalStep).toString()
            } else {
                "0"
            }
            val schemeCalendar = getSchemeCalendar(year, month, day, color = -0xbf24db, percent)
            // Entries are keyed by the day's string form, so when two records fall on the same
            // day, the later one in the list replaces the earlier.
            map[schemeCalendar.toString()] = getSchemeCalendar(year, month, day, -0xbf24db, percent)
        }
        mCalendarView.setSchemeDate(map)

        mCalendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar?) {
            }

            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                // Only user clicks open a day; selections made by the calendar itself are ignored.
                if (isClick) {
                    // Days whose time is more than one hour after the current time are ignored, so
                    // future days do not open.
                    if (calendar.timeInMillis - System.currentTimeMillis() > 1000 * 60 * 60 ) {
                        return
                    }
                    val intent = Intent(this@StepDataActivity, StepActivity::class.java)
                    // Passing a non-zero date makes StepActivity show that day and hide its own
                    // history button.
                    intent.putExtra("date", calendar.timeInMillis)
                    intent.putExtra("address", address)
                    startActivity(intent)
                }
            }
        })


    }

    override fun onMonthChange(year: Int, month: Int) {
        // This keeps the header in step with the arrow buttons and with swiping, using the same
        // unpadded format as the initial label.
        tv_date.text = "${year}-${month}"
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_step_data
    }

    override fun onYearChange(year: Int) {
    }
}
