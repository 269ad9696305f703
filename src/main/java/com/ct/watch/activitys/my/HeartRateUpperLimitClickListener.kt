/*
 * Lets the user pick a heart-rate upper limit from 170 to 220 BPM in a wheel dialog, then writes
 * that value to the watch. On a selection, the value is shown on tv_heart_top and in the tips
 * text, and it is stored as that view's tag so the next dialog opens on it. It is then sent over
 * the device connection for activity.address, together with the cb_heart_rate checkbox state.
 */
package com.ct.watch.activitys.my

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.ct.bluetooth.R
import com.ct.watch.utils.DeviceConnectManager

class HeartRateUpperLimitClickListener(
    val activity: SettingActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Each ListItem pairs a label with a value, so 185 becomes ListItem("185", 185).
        val list = arrayListOf<ListItem>()
        for (i in 170..220) {
            list.add(ListItem("" + i, i))
        }

        val tv_heart_top = activity.findViewById<TextView>(R.id.tv_heart_top)
        // The tag holds the last chosen limit; it is null before any choice, and the dialog then
        // starts at 170.
        var top = tv_heart_top.tag as Int?

        if (top == null) {
            top = 170
        }

        // This relies on ListItem equality; if nothing matches, indexOf returns -1.
        val index = list.indexOf(ListItem("" + top, top))
        val title = activity.getString(R.string.hr_upper_limit)
        activity.showWheelDialog(list, index, title, object : OnSelectListener {
            override fun onSelect(listItem: ListItem?, position: Int) {
                if (listItem != null) {
                    val tv_heart_top = activity.findViewById<TextView>(R.id.tv_heart_top)

                    tv_heart_top.text = listItem.value.toString() + "BPM"

                    val tv_heart_des = activity.findViewById<TextView>(R.id.tv_heart_des)
                    // The tips string is used as a template: the literal "199" in it is replaced
                    // by the chosen value.
                    tv_heart_des.text = activity.getString(R.string.hr_upper_limit_tips)
                        .replace("199", listItem.value.toString())

                    tv_heart_top.tag = listItem.value

                    // The !! throws if the activity has no address; the limit is sent only when a
                    // connection already exists.
                    var connection = DeviceConnectManager.getInstance().get(activity.address!!)
                    if (connection != null) {
                        var upperLimit = 75
                        if (tv_heart_top.tag == null) {
                            upperLimit = 75
                        } else {
                            // This reads back the tag set just above, so it is the selected value.
                            upperLimit = tv_heart_top.tag as Int
                        }
                        val cb_heart_rate = activity.findViewById<CheckBox>(R.id.cb_heart_rate)
                        // Values above 127 wrap to negative bytes, for example 200 becomes -56,
                        // but the low eight bits stay the same.
                        connection.setMaxHeartRate(upperLimit.toByte(), cb_heart_rate.isChecked)
                    }
                }
            }
        })
    }

}
