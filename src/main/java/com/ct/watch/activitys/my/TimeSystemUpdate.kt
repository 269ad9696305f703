/*
 * Sets the time-format label, where 0 shows a 12-hour format and any other value shows 24-hour.
 */
package com.ct.watch.activitys.my

import android.widget.TextView
import com.ct.bluetooth.R

class TimeSystemUpdate(private val callback: TimeSystemCallback, private val timeSystem: Int) : Runnable {
    override fun run() {
        // Only 0 counts as 12-hour, so values such as 1 or 2 all read as 24-hour.
        if (timeSystem == 0) {
            callback.activity.findViewById<TextView>(R.id.tv_time_format).text = "12${callback.activity.getString(R.string.hour)}"
        } else {
            callback.activity.findViewById<TextView>(R.id.tv_time_format).text = "24${callback.activity.getString(R.string.hour)}"
        }
    }
}
