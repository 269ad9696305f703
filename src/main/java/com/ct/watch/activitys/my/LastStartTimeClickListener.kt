/*
 * Shows a bottom dialog with year, month and day pickers for the start date of the last menstrual
 * cycle. The pickers start from the epoch millis stored in the tag of tv_last_warn_date, or from
 * today if that tag is null. The day picker's upper bound follows the chosen year and month. On
 * confirm, a date later than now is rejected with a toast. Otherwise the date is written to the
 * label and its tag, and then activity.submitPhysiologicalCycle() is called, so the activity can
 * read the new tag when it submits.
 */
package com.ct.watch.activitys.my

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import com.ct.bluetooth.R
import com.ct.bluetooth.utils.DpUtil
import com.ct.bluetooth.utils.ScreenDimenUtil
import com.ct.bluetooth.utils.ToastUtil
import com.ct.bluetooth.widget.CustomDialog
import com.ct.watch.utils.sdfYMD
import java.time.YearMonth
import java.util.Calendar
import java.util.Date

class LastStartTimeClickListener(val activity: SettingActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val view = View.inflate(activity, R.layout.watch_dialog_date, null)
        // The dialog sits at the bottom of the screen and is 20dp narrower than the screen.
        val dialog = CustomDialog(
            activity, view, Gravity.BOTTOM,
            ScreenDimenUtil.screenWdith - DpUtil.dp2px(activity, 20), ViewGroup.LayoutParams.WRAP_CONTENT,
            R.style.sheetdialog
        )
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        tv_title.text = activity.getString(R.string.last_start_time)
        val calendar = Calendar.getInstance()

        // The year is captured before the calendar is moved to the stored date, so the year
        // picker's maximum is always the current year.
        val curYear = calendar.get(Calendar.YEAR)

        val tv_last_warn_date = activity.findViewById<TextView>(R.id.tv_last_warn_date)

        if (tv_last_warn_date.tag != null) {
            // The tag is set either by a previous confirm here or by PhysiologicalPeriodCallback,
            // both as epoch millis.
            val startDate = tv_last_warn_date.tag as Long
            val date = Date(startDate)
            calendar.setTime(date)
        }
        val yearPicker = view.findViewById<NumberPicker>(R.id.yearPicker)
        yearPicker.minValue = 1970
        yearPicker.maxValue = curYear
        yearPicker.value = calendar.get(Calendar.YEAR)

        val monthPicker = view.findViewById<NumberPicker>(R.id.monthPicker)
        monthPicker.minValue = 1
        monthPicker.maxValue = 12
        // Calendar months run from 0 to 11, so 1 is added for the 1 to 12 picker.
        monthPicker.value = calendar.get(Calendar.MONTH) + 1

        val datePicker = view.findViewById<NumberPicker>(R.id.datePicker)

        val yearChoose = yearPicker.value
        val monthChoose = monthPicker.value
        val yearMonth = YearMonth.of(yearChoose, monthChoose)
        // lengthOfMonth accounts for leap years: February 2024 gives 29, February 2023 gives 28.
        val maxDayPerMonth = yearMonth.lengthOfMonth()

        datePicker.minValue = 1
        datePicker.maxValue = maxDayPerMonth
        datePicker.value = calendar.get(Calendar.DATE)

        // A single listener serves both the year and month pickers, so changing either one
        // recomputes the day range. When maxValue drops below the current day, NumberPicker clamps
        // the day, for example 31 becomes 30 when switching to April.
        val dateChooser = object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
                val yearChoose = yearPicker.value
                val monthChoose = monthPicker.value
                val yearMonth = YearMonth.of(yearChoose, monthChoose)
                val maxDayPerMonth = yearMonth.lengthOfMonth()

                datePicker.minValue = 1
                datePicker.maxValue = maxDayPerMonth
            }
        }
        yearPicker.setOnValueChangedListener(dateChooser)
        monthPicker.setOnValueChangedListener(dateChooser)

        val iv_close = view.findViewById<ImageView>(R.id.iv_close)
        iv_close.setOnClickListener {
            dialog.dismiss()
        }

        val btn_sure = view.findViewById<Button>(R.id.btn_sure)
        btn_sure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Hour, minute and second come from the current time, so choosing today gives a
                // value just below System.currentTimeMillis() and passes the future check.
                val choosed = Calendar.getInstance()
                //设置年
                choosed.set(Calendar.YEAR, yearPicker.value)
                //由于月份下标从0开始，所以-1
                choosed.set(Calendar.MONTH, monthPicker.value - 1)
                //设置日
                choosed.set(Calendar.DATE, datePicker.value)

                val date = choosed.time
                val dateTime = date.time
                val system = System.currentTimeMillis()


                if (dateTime > system) {
                    ToastUtil.show(activity.getString(R.string.choose_time_gt_current_time))
                    return
                }

                tv_last_warn_date.text = sdfYMD.format(choosed.time)
                // The tag must be updated before submitPhysiologicalCycle runs, which reads the
                // new start date.
                tv_last_warn_date.tag = choosed.time.time

                activity.submitPhysiologicalCycle()
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }

            }

        })

        dialog.show()
    }

}
