/*
 * Writes the picked cycle length into tv_zhouqi as a label with the day suffix and as an Int tag,
 * then submits the updated cycle.
 */
package com.ct.watch.activitys.my

import android.widget.TextView

import com.ct.bluetooth.R

internal class ZhouqiSelectListener(private val listener: ZhouqiClickListener) :
    OnSelectListener {
    override fun onSelect(item: ListItem?, position: Int) {
        if (item != null) {
            listener.activity.findViewById<TextView>(R.id.tv_zhouqi).text = item.item + listener.activity.getString(
                R.string.day
            )
            // ZhouqiClickListener reads this Int tag back to preselect the wheel.
            listener.activity.findViewById<TextView>(R.id.tv_zhouqi).tag = item.value

            listener.activity.submitPhysiologicalCycle()

        }
    }

}
