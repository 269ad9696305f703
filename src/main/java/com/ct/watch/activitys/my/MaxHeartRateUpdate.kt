/*
 * Runs after MaxHeartRateCallback posts it and shows the device heart-rate limit. It sets the
 * switch, the BPM label and the tips text, stores the value as a tag, and shows the limit settings
 * only while the switch is on.
 */
package com.ct.watch.activitys.my

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.ct.bluetooth.R

internal class MaxHeartRateUpdate(
    private val callback: MaxHeartRateCallback,
    private val enabled: Boolean,
    private val heartRate: Int
) : Runnable {
    override fun run() {
        callback.activity.findViewById<CheckBox>(R.id.cb_heart_rate).isChecked =
            enabled
        // For example, 180 shows as "180BPM".
        callback.activity.findViewById<TextView>(R.id.tv_heart_top).text =
            heartRate.toString() + "BPM"
        // The tips text carries 199 as the default limit, swapped for the device value
        callback.activity.findViewById<TextView>(R.id.tv_heart_des).text = callback.activity.getString(
            R.string.hr_upper_limit_tips
        ).replace("199", heartRate.toString()
        )
        // Keeps the raw Int on the view so the number can be read back without parsing the label
        // text.
        callback.activity.findViewById<TextView>(R.id.tv_heart_top).tag = heartRate
        // Visibility follows the checkbox just set from enabled: true shows the config row, and
        // false hides it with GONE so that it takes no space.
        if (callback.activity.findViewById<CheckBox>(R.id.cb_heart_rate).isChecked()) {
            callback.activity.findViewById<LinearLayout>(R.id.ll_heart_rate_limit_config).visibility =
                View.VISIBLE
        } else {
            callback.activity.findViewById<LinearLayout>(R.id.ll_heart_rate_limit_config).visibility =
                View.GONE
        }

    }
}
