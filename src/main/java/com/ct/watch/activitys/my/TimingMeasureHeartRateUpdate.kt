package com.ct.watch.activitys.my

import android.widget.TextView

import com.ct.bluetooth.R

internal class TimingMeasureHeartRateUpdate(
    private val outer: TimingMeasureHeartRateCallback,
    private val interval: Int
) : Runnable {
    override fun run() {
        // An interval of 0 shows the close text instead of a minute count.
        if (interval == 0) {
            outer.activity.findViewById<TextView>(R.id.tv_heart_rate).text = outer.activity.getString(
                R.string.close
            )
        } else {
            outer.activity.findViewById<TextView>(R.id.tv_heart_rate).text =
                interval.toString() + outer.activity.getString(R.string.minute)
        }

        // The tag is stored as a String, not an Int, so readers must parse it.
        outer.activity.findViewById<TextView>(R.id.tv_heart_rate).tag = interval.toString()

    }

}
