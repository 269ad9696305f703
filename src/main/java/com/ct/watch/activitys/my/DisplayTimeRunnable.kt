/*
 * Shows the reported screen time in the settings row as the number followed by the second string.
 */
package com.ct.watch.activitys.my

import android.widget.TextView

import com.ct.bluetooth.R

class DisplayTimeRunnable(val callback: DisplayTimeCallback, private val seconds: Int) : Runnable {
    override fun run() {
        callback.activity.findViewById<TextView>(R.id.tv_screen_time).text =
            seconds.toString() + callback.activity.getString(
                R.string.second
            )
        // The tag holds the raw Int number of seconds, not a String.
        callback.activity.findViewById<TextView>(R.id.tv_screen_time).tag = seconds
    }

}
