/*
 * Shows the timed heart-rate interval in tv_heart_rate. Zero reads as the close string, and any
 * other value reads as minutes, so 30 becomes 30 followed by the minute suffix.
 */
package com.ct.watch.activitys.my

import android.widget.TextView

import com.ct.bluetooth.R

internal class TimingMeasureHeartRateUpdate(
    private val callback: TimingMeasureHeartRateCallback,
    private val interval: Int
) : Runnable {
    override fun run() {
        if (interval == 0) {
            callback.activity.findViewById<TextView>(R.id.tv_heart_rate).text = callback.activity.getString(
                R.string.close
            )
        } else {
            callback.activity.findViewById<TextView>(R.id.tv_heart_rate).text =
                interval.toString() + callback.activity.getString(R.string.minute)
        }

        // The tag is stored as a String, not an Int, so readers must parse it; zero is kept as
        // "0".
        callback.activity.findViewById<TextView>(R.id.tv_heart_rate).tag = interval.toString()

    }

}
