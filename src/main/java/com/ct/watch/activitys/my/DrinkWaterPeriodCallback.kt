/*
 * Applies a drink-water period reported by the watch SDK to the whole drink section of the
 * settings screen, inside a Runnable posted to the activity's mHandler. It sets the enable
 * checkbox and shows or hides the config block. It then writes the start time, count and interval
 * both as display text and as view tags. The count, interval and start-time click listeners read
 * those tags back to preselect their pickers, so this callback seeds their starting values.
 */
package com.ct.watch.activitys.my

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.crrepa.ble.conn.bean.CRPDrinkWaterPeriodInfo
import com.crrepa.ble.conn.callback.CRPDeviceDrinkWaterPeriodCallback
import com.ct.bluetooth.R

internal class DrinkWaterPeriodCallback(private val activity: SettingActivity) : CRPDeviceDrinkWaterPeriodCallback {
    override fun onDrinkWaterPeriod(drinkWaterPeriodInfo: CRPDrinkWaterPeriodInfo?) {
        activity.mHandler.post(object : Runnable {
            override fun run() {
                activity.findViewById<CheckBox>(R.id.cb_drink).isChecked =
                        drinkWaterPeriodInfo!!.isEnable
                // Hiding with GONE rather than INVISIBLE also removes the config block's space
                // from the layout.
                if (drinkWaterPeriodInfo!!.isEnable) {
                    activity.findViewById<LinearLayout>(R.id.ll_drink_config).visibility =
                            View.VISIBLE
                } else {
                    activity.findViewById<LinearLayout>(R.id.ll_drink_config).visibility = View.GONE
                }
                // Start hour and minute are zero-padded to two digits, so 7 and 5 show as 07:05.
                val hour: String =
                        if (drinkWaterPeriodInfo!!.startHour < 10) "0" + drinkWaterPeriodInfo!!.startHour else drinkWaterPeriodInfo!!.startHour.toString()

                val minute: String =
                        if (drinkWaterPeriodInfo!!.startMinute < 10) "0" + drinkWaterPeriodInfo!!.startMinute else drinkWaterPeriodInfo!!.startMinute.toString()
                // tag_1 / tag_2 keep the raw start hour and minute for the time picker
                activity.findViewById<TextView>(R.id.tv_drink_start_time).setTag(
                        R.string.tag_1,
                        drinkWaterPeriodInfo!!.startHour
                )
                activity.findViewById<TextView>(R.id.tv_drink_start_time).setTag(
                        R.string.tag_2,
                        drinkWaterPeriodInfo!!.startMinute
                )
                activity.findViewById<TextView>(R.id.tv_drink_start_time).setText(hour + ":" + minute)

                activity.findViewById<TextView>(R.id.tv_drink_count)
                        .setText(drinkWaterPeriodInfo!!.count.toString())
                // The count tag holds the raw Int that DrinkCountClickListener uses to find its
                // wheel position.
                activity.findViewById<TextView>(R.id.tv_drink_count)
                        .setTag(drinkWaterPeriodInfo!!.count)
                // period is in minutes, shown in hours
                activity.findViewById<TextView>(R.id.tv_drink_interval).setText(
                        String.format(
                                "%.1f",
                                drinkWaterPeriodInfo!!.period / 60f
                        ) + activity.getString(
                                R.string.hour
                        )
                )
                // The tag keeps the raw minutes, e.g. 90, while the text shows 1.5 hours.
                activity.findViewById<TextView>(R.id.tv_drink_interval)
                        .setTag(drinkWaterPeriodInfo!!.period)
            }

        })
    }
}
