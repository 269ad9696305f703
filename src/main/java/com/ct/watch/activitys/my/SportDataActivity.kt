/*
 * Shows a month calendar and marks nine fixed days of the current month, each with a colour and a
 * number label. initViewsAndEvents registers the activity as the select and year-change listener,
 * though those handlers do nothing. It then calls initData, which builds the marked days with
 * getSchemeCalendar and hands them to the calendar view as one map.
 */
package com.ct.watch.activitys.my

import android.os.Bundle

import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.watch_activity_sportdata.*

class SportDataActivity:BaseActivity(), CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener {
    public override fun initViewsAndEvents(savedInstanceState : Bundle?) {
        setUseFullScreenMode(true)
        mCalendarView.setOnCalendarSelectListener(this)
        mCalendarView.setOnYearChangeListener(this)
        initData()
    }

    override  fun getContentViewLayoutID(): Int{
        return R.layout.watch_activity_sportdata
    }

    override  fun onCalendarOutOfRange(calendar: Calendar) {
    }

    override fun onCalendarSelect(calendar:Calendar, isClick: Boolean) {
    }

    override fun onYearChange(year: Int) {
    }

    // Builds a standalone Calendar for a single day, carrying the colour and text the view shows
    // for that day.
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): Calendar {
        val calendar = Calendar()
        calendar.setYear(year)
        calendar.setMonth(month)
        calendar.setDay(day)
        calendar.setSchemeColor(color)//如果单独标记颜色、则会使用这个颜色
        calendar.scheme = text
        return calendar
    }
    fun initData() {
        // Marks go in whatever month the view reports as current, so they follow the device date.
        val year = mCalendarView.getCurYear()
        val month = mCalendarView.getCurMonth()
        val map = HashMap<String, Calendar>()
        // Each key is the toString of a separately built but identical Calendar, so key and value
        // describe the same day. A second entry for the same day would replace the first.
        map.put(getSchemeCalendar(year, month, 3, -0xbf24db, "20").toString(),
                getSchemeCalendar(year, month, 3, -0xbf24db, "20"))
        map.put(getSchemeCalendar(year, month, 6, -0x196ec8, "33").toString(),
                getSchemeCalendar(year, month, 6, -0x196ec8, "33"))
        map.put(getSchemeCalendar(year, month, 9, -0x20ecaa, "25").toString(),
                getSchemeCalendar(year, month, 9, -0x20ecaa, "25"))
        map.put(getSchemeCalendar(year, month, 13, -0x123a93, "50").toString(),
                getSchemeCalendar(year, month, 13, -0x123a93, "50"))
        map.put(getSchemeCalendar(year, month, 14, -0x123a93, "80").toString(),
                getSchemeCalendar(year, month, 14, -0x123a93, "80"))
        map.put(getSchemeCalendar(year, month, 15, -0x5533bc, "20").toString(),
                getSchemeCalendar(year, month, 15, -0x5533bc, "20"))
        map.put(getSchemeCalendar(year, month, 18, -0x43ec10, "70").toString(),
                getSchemeCalendar(year, month, 18, -0x43ec10, "70"))
        map.put(getSchemeCalendar(year, month, 25, -0xec5310, "36").toString(),
                getSchemeCalendar(year, month, 25, -0xec5310, "36"))
        map.put(getSchemeCalendar(year, month, 27, -0xec5310, "95").toString(),
                getSchemeCalendar(year, month, 27, -0xec5310, "95"))
        // Hands all nine marked days to the view in one call.
        mCalendarView.setSchemeDate(map)
    }
}
