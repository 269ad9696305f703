/*
 * Shows the device's do-not-disturb period on the settings row and sets what a click on that row
 * opens the editor with.
 */
package com.ct.watch.activitys.my

import android.widget.LinearLayout
import android.widget.TextView
import com.crrepa.ble.conn.bean.CRPPeriodTimeInfo
import com.ct.bluetooth.R

class DndTimeUpdate(private val callback: DndTimeCallback, private val type: Int, private val info: CRPPeriodTimeInfo?) : Runnable {
    override fun run() {
        val activity = callback.update.callback.activity
        // Only type 1 is handled, and any other type leaves the row unchanged.
        if (1 == type) {
            // An equal start and end means off. A null info also lands here, because every
            // null-to-null comparison is equal. The editor then opens at 12:00-12:00.
            if (info?.startHour == info?.endHour && info?.startMinute == info?.endMinute) {
                activity.findViewById<TextView>(R.id.tv_dnd).text = activity.getString(R.string.close)
                activity.findViewById<LinearLayout>(R.id.ll_dnd).setOnClickListener {
                    activity.startDnd(12, 0, 12, 0)
                }
            } else {
                // Minutes are not padded, so 22:00 to 7:30 shows as "22:0-7:30".
                activity.findViewById<TextView>(R.id.tv_dnd).text = "${info?.startHour}:${info?.startMinute}-${info?.endHour}:${info?.endMinute}"
                activity.findViewById<LinearLayout>(R.id.ll_dnd).setOnClickListener {
                    // info cannot be null here, because a null info takes the branch above.
                    activity.startDnd(info!!.startHour, info.startMinute, info.endHour, info.endMinute)
                }
            }
        }
    }
}
