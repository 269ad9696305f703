/*
 * Lets the user choose the drink reminder interval from a wheel of 16 minute values. The picked
 * minutes go into tv_drink_interval's tag, the text shows them as hours with one decimal, and
 * setDrinkInfo is called afterwards.
 */
package com.ct.watch.activitys.my

import android.view.View
import android.widget.TextView

import com.ct.bluetooth.R

internal class DrinkIntervalClickListener(private val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // intervals in minutes, 15 to 240 in steps of 15
        val countList = ArrayList<ListItem>()
        for (i in 1..16) {
            countList.add(ListItem((i * 15).toString(), i * 15))
        }

        // The saved interval in minutes is read back from the tag, falling back to 1 when none is
        // set.
        var interval: Int = activity.findViewById<TextView>(R.id.tv_drink_interval).getTag() as Int?
                ?: 1
        val index = countList.indexOf(ListItem(interval.toString(), interval))
        val title = activity.getString(R.string.drink_interval)
        activity.showWheelDialog(countList, index, title, object : OnSelectListener {
            override fun onSelect(value: ListItem?, position: Int) {
                if (value != null) {
                    activity.findViewById<TextView>(R.id.tv_drink_interval).setTag(value.value)
                    // Picking 90 shows 90 / 60f = 1.5 followed by the hour text. The tag keeps the
                    // raw 90 so the wheel can locate its position next time.
                    activity.findViewById<TextView>(R.id.tv_drink_interval).setText(
                            String.format(
                                    "%.1f",
                                    value.value / 60f
                            ) + activity.getString(R.string.hour)
                    )
                    activity.setDrinkInfo()
                }
            }

        })

    }
}
