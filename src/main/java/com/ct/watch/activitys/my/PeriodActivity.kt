/*
 * Shows a month calendar and colours days derived from a CRPPhysiologcalPeriodInfo passed as JSON
 * in the "info" extra. initViewsAndEvents wires the month buttons and the header, then parses the
 * extra into periodInfo and calls initData. initData walks day by day from the start date and
 * hands mCalendarView a map of coloured Calendar entries. onMonthChange keeps the header in step
 * with scrolling, and the select and out-of-range callbacks do nothing.
 */
package com.ct.watch.activitys.my

import android.os.Bundle
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.crrepa.ble.conn.bean.CRPPhysiologcalPeriodInfo
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.watch.utils.DAY
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.watch_activity_period.*
import java.util.HashMap

/**
 *经期提醒
 */
class PeriodActivity : BaseActivity(), CalendarView.OnCalendarSelectListener,
    CalendarView.OnMonthChangeListener {


    /**
     * Set only from the "info" extra. initData reads its period lengths with !!, so initData is
     * only reached after parsing has filled this.
     */
    private var periodInfo: CRPPhysiologcalPeriodInfo? = null

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_period
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        mCalendarView.setOnCalendarSelectListener(this)
        mCalendarView.setOnMonthChangeListener(this)
        // The header reads year-month with no zero padding, the same format onMonthChange writes.
        tv_date.text = "${mCalendarView.curYear}-${mCalendarView.curMonth}"
        iv_pre.setOnClickListener {
            mCalendarView.scrollToPre(true)
        }
        iv_next.setOnClickListener {
            mCalendarView.scrollToNext(true)
        }
        tv_today.setOnClickListener {
            mCalendarView.scrollToCurrent()
        }
        val data = intent.getStringExtra("info")
        // A missing or empty extra returns before initData, so the calendar shows no marks at all.
        if (TextUtils.isEmpty(data))
            return
        periodInfo = JSONObject.parseObject(data, CRPPhysiologcalPeriodInfo::class.java)
        initData()
    }

    /**
     * Builds a bare Calendar for one date. Its month is 1-based, which is why every caller adds 1
     * to java.util.Calendar.MONTH.
     */
    private fun getSchemeCalendar(
        year: Int,
        month: Int,
        day: Int,
        color: Int,
        text: String
    ): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color //如果单独标记颜色、则会使用这个颜色
        calendar.scheme = text
        return calendar
    }

    private fun initData() {
        val map = HashMap<String, Calendar>()
        val startDate = periodInfo?.startDate
        val instance = java.util.Calendar.getInstance()
        // Day numbers come from dividing epoch milliseconds by DAY, so nowDay minus the start's
        // day number counts the days since startDate.
        val nowDay = (instance.time.time / DAY).toInt()
        instance.time = startDate
        var every = nowDay - (instance.time.time / DAY).toInt()
        // Extends the walk 60 days past today. For example, a start 10 days ago gives every = 70,
        // so i runs 0..70 (71 days). A startDate more than 60 days ahead makes every negative, and
        // an empty map is set.
        every += 60
        if (every >= 0) {
            for (i in 0..every) {
                // instance is reset to startDate on each pass, so add(DATE, i) lands exactly i
                // days after the start rather than accumulating.
                instance.time = startDate
                instance.add(java.util.Calendar.DATE, i)
                // The position in the cycle is i % physiologcalPeriod, which must be nonzero. With
                // a 28-day cycle and menstrualPeriod 5, offsets 0..4 take this branch.
                if (i % (periodInfo?.physiologcalPeriod!!) < periodInfo?.menstrualPeriod!!) {
                    // Days more than menstrualPeriod days after the current moment get 0xFFE8ABC1.
                    // Earlier days, including past ones, get 0xFFDA4875.
                    if (instance.time.time > System.currentTimeMillis() + periodInfo?.menstrualPeriod!! * DAY) {
                        val calendar = getSchemeCalendar(
                            instance.get(java.util.Calendar.YEAR),
                            instance.get(java.util.Calendar.MONTH) + 1,
                            instance.get(java.util.Calendar.DAY_OF_MONTH),
                            0xFFE8ABC1.toInt(), "20"
                        )
                        // Keyed by the Calendar's toString, so each date appears once. The stored
                        // value is a second Calendar built with the same fields.
                        map[calendar.toString()] = getSchemeCalendar(
                            instance.get(java.util.Calendar.YEAR),
                            instance.get(java.util.Calendar.MONTH) + 1,
                            instance.get(java.util.Calendar.DAY_OF_MONTH),
                            0xFFE8ABC1.toInt(), "20"
                        )
                    } else {
                        val calendar = getSchemeCalendar(
                            instance.get(java.util.Calendar.YEAR),
                            instance.get(java.util.Calendar.MONTH) + 1,
                            instance.get(java.util.Calendar.DAY_OF_MONTH),
                            0xFFDA4875.toInt(), "20"
                        )
                        map[calendar.toString()] = getSchemeCalendar(
                            instance.get(java.util.Calendar.YEAR),
                            instance.get(java.util.Calendar.MONTH) + 1,
                            instance.get(java.util.Calendar.DAY_OF_MONTH),
                            0xFFDA4875.toInt(), "20"
                        )
                    }
                } else if (i % (periodInfo?.physiologcalPeriod!!) >= periodInfo?.menstrualPeriod!! + 2 && i % (periodInfo?.physiologcalPeriod!!) < periodInfo?.menstrualPeriod!! + 9) {
                    // Offsets from menstrualPeriod+2 through menstrualPeriod+8 (7..13 when the
                    // value is 5) get 0xFFCBC5FF. All other offsets stay unmarked.
                    val calendar = getSchemeCalendar(
                        instance.get(java.util.Calendar.YEAR),
                        instance.get(java.util.Calendar.MONTH) + 1,
                        instance.get(java.util.Calendar.DAY_OF_MONTH),
                        0xFFCBC5FF.toInt(), "20"
                    )
                    map[calendar.toString()] = getSchemeCalendar(
                        instance.get(java.util.Calendar.YEAR),
                        instance.get(java.util.Calendar.MONTH) + 1,
                        instance.get(java.util.Calendar.DAY_OF_MONTH),
                        0xFFCBC5FF.toInt(), "20"
                    )
                }
            }
        }
        // Hands the whole map to the calendar in one call, after the loop has finished.
        mCalendarView.setSchemeDate(map)
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {
    }

    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
    }

    override fun onMonthChange(year: Int, month: Int) {
        tv_date.text = "$year-$month"
    }
}
