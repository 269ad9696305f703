/*
 * Shows a month calendar that marks the days with stored sleep records for one device and opens a
 * day's detail screen when a day is tapped. initViewsAndEvents wires the month label and the arrow
 * buttons, then calls initData. initData reads a JSON list of SleepInfo saved under a key built
 * from the "address" extra and marks each record's day with a green scheme. It also registers a
 * select listener that starts SleepActivity with the chosen day's millis and the same address.
 */
package com.ct.watch.activitys.health

import android.os.Bundle
import android.text.TextUtils
import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.SpUtil
import com.ct.watch.utils.SleepInfo
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.watch_activity_sleep_data.*
import java.util.Date

class SleepDataActivity : BaseActivity(), CalendarView.OnMonthChangeListener, CalendarView.OnYearChangeListener {
    override fun onYearChange(year: Int) {

    }

    override fun onMonthChange(year: Int, month: Int) {
        // The label is year, a dash, then month with no zero padding, so April shows as "-4".
        tv_date.text = "${year}-${month}"
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_sleep_data
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        mCalendarView.setOnMonthChangeListener(this)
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
     * Builds an entry that holds only the date fields plus the marker color and text; initData
     * uses it for both the map key and the value.
     */
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): com.haibin.calendarview.Calendar {
        val calendar = com.haibin.calendarview.Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color
        calendar.scheme = text
        return calendar
    }

    private fun initData() {
        val address = intent.getStringExtra("address")
        val json = SpUtil.getInstance().getStringValue("SleepHistory_${address}")
        val list: MutableList<SleepInfo>
        // A null or empty stored string gives an empty list, so no days get marked.
        if (TextUtils.isEmpty(json)) {
            list = ArrayList()
        } else {
            list = JSONObject.parseArray(json, SleepInfo::class.java)
        }
        // Records that produce the same key string overwrite earlier ones, so only the last record
        // for that key is shown.
        val scheme = HashMap<String, com.haibin.calendarview.Calendar>()
        // Worked example: totalTime 240 gives 24000/480 = 50 by integer division, and 600 is
        // capped at 100.
        for (item in list) {
            val instance = java.util.Calendar.getInstance()
            instance.time = Date(item.date)
            val year = instance.get(java.util.Calendar.YEAR)
            // java.util.Calendar counts months from 0, so 1 is added to get 1 to 12.
            val month = instance.get(java.util.Calendar.MONTH) + 1
            val day = instance.get(java.util.Calendar.DATE)
            // Scheme text is the sleep time as a percentage of 480 minutes, capped at 100
            scheme.put(getSchemeCalendar(year, month, day, 0xff40db25.toInt(),text= Math.min(100,item.totalTime *100/(30*16)).toString()).toString(), getSchemeCalendar(year, month, day, 0xff40db25.toInt(),text= Math.min(100,item.totalTime *100/(30*16)).toString()))
        }
        mCalendarView.setSchemeDate(scheme)
        mCalendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener{
            override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {

            }

            override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar, isClick: Boolean) {
                if(isClick) {
                    // Taps on days whose timestamp is more than 3,600,000 ms after the current
                    // time are ignored.
                    if(calendar.timeInMillis - System.currentTimeMillis() > 1 *60*60*1000) {
                        return
                    }
                    // Forwards the selected day's millis and the same device address.
                    val intent = Intent(this@SleepDataActivity, SleepActivity::class.java)
                    intent.putExtra("date", calendar.timeInMillis)
                    intent.putExtra("address", address)
                    startActivity(intent)
                }
            }
        })
    }
}
