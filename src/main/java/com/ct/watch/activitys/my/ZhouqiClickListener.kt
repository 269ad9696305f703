/*
 * Opens a wheel picker for cycle days offering 15 to 180, preselects the value in the tv_zhouqi
 * tag, and passes the choice to ZhouqiSelectListener.
 */
package com.ct.watch.activitys.my

import android.view.View
import android.widget.TextView

import com.ct.bluetooth.R

internal class ZhouqiClickListener(val activity: SettingActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {

        val items = ArrayList<ListItem>()
        // Because until excludes 181, the list holds 166 items.
        for (i in 15 until 181) {
            items.add(ListItem(i.toString() + "", i))
        }

        // Defaults to 15, the first item; if ListItem matches by content, a stored 28 maps to
        // index 13.
        var lastIndex = 15
        if (activity.findViewById<TextView>(R.id.tv_zhouqi).tag != null) {
            lastIndex = activity.findViewById<TextView>(R.id.tv_zhouqi).tag as Int
        }

        activity.showWheelDialog(
            items, items.indexOf(ListItem(lastIndex.toString() + "", lastIndex)),
            activity.getString(R.string.cycle_days),
            ZhouqiSelectListener(this)
        )
    }
}
