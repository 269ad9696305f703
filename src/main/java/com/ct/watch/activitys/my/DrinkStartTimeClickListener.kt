/*
 * Opens a bottom-anchored time-picker dialog for the drink reminder start time, seeded from the
 * hour and minute stored as tags on tv_drink_start_time. The close icon only dismisses the dialog.
 * The confirm button dismisses it, writes the picked hour and minute back into the two tags, shows
 * them as zero-padded HH:mm text, and then calls setDrinkInfo.
 */
package com.ct.watch.activitys.my

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker

import com.ct.bluetooth.R
import com.ct.bluetooth.utils.DpUtil
import com.ct.bluetooth.utils.ScreenDimenUtil
import com.ct.bluetooth.widget.CustomDialog

internal class DrinkStartTimeClickListener(private val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val view: View = View.inflate(activity, R.layout.watch_dialog_warn_time, null)
        // The dialog spans the screen width minus 20 dp, converted to pixels for this activity,
        // with a content-sized height.
        val dialog = CustomDialog(
                activity,
                view,
                Gravity.BOTTOM,
                ScreenDimenUtil.getScreenWdith() - DpUtil.dp2px(
                        activity,
                        20
                ),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                R.style.sheetdialog
        )
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        tv_title.setText(activity.getString(R.string.start_time))
        val pickerView = view.findViewById<TimePicker>(R.id.timepicker)
        // Missing tags, for example before DrinkWaterPeriodCallback has filled them, start the
        // picker at 0.
        val hour =
                activity.findViewById<TextView>(R.id.tv_drink_start_time)
                        .getTag(R.string.tag_1) as Int?
        pickerView.setHour(if (hour != null) hour else 0)
        val minute =
                activity.findViewById<TextView>(R.id.tv_drink_start_time)
                        .getTag(R.string.tag_2) as Int?
        pickerView.setMinute(if (minute != null) minute else 0)
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(v: View?) {
                if (dialog.isShowing()) {
                    dialog.dismiss()
                }
            }
        })
        view.findViewById<Button>(R.id.btn_sure).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(v: View?) {
                if (dialog.isShowing()) {
                    dialog.dismiss()
                }

                // Pads single digits, so 9 and 5 become "09:05". The tags keep the plain Ints for
                // the next time the dialog opens.
                val hour = if (pickerView.getHour() < 10) "0" + pickerView.getHour() else
                    pickerView.getHour().toString()
                val minute = if (pickerView.getMinute() < 10) "0" + pickerView.getMinute() else
                    pickerView.getMinute().toString()
                // Tag keys tag_1 and tag_2 are the same ones DrinkWaterPeriodCallback writes, so
                // both share one slot each for hour and minute.
                activity.findViewById<TextView>(R.id.tv_drink_start_time).setTag(
                        R.string.tag_1,
                        pickerView.getHour()
                )
                activity.findViewById<TextView>(R.id.tv_drink_start_time).setTag(
                        R.string.tag_2,
                        pickerView.getMinute()
                )
                activity.findViewById<TextView>(R.id.tv_drink_start_time).setText(hour + ":" + minute)
                activity.setDrinkInfo()
            }

        })
        dialog.show()
    }
}
