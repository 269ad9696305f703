/*
 * Opens a wheel picker for menstrual days offering 1 to 15, preselects the value last saved in the
 * tv_jingqi tag, and hands the choice to JingqiSelectListener.
 */
package com.ct.watch.activitys.my

import android.view.View
import android.widget.TextView

import com.ct.bluetooth.R

internal class JingqiClickListener(val activity: SettingActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val items = ArrayList<ListItem>()
        // Because until excludes 16, the list holds 15 items whose labels match their values.
        for (i in 1 until 16) {
            items.add(ListItem(i.toString() + "", i))
        }

        // Falls back to 1 when no value has been stored yet; indexOf finds it only if ListItem
        // compares by label and value, in which case a stored 5 gives index 4.
        var lastIndex = 1
        if (activity.findViewById<TextView>(R.id.tv_jingqi).tag != null) {
            lastIndex = activity.findViewById<TextView>(R.id.tv_jingqi).tag as Int
        }

        activity.showWheelDialog(
            items, items.indexOf(ListItem(lastIndex.toString() + "", lastIndex)),
            activity.getString(R.string.menstrual_days),
            JingqiSelectListener(this)
        )
    }
}
