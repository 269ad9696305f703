/*
 * Sets the settings screen's sedentary-reminder check box to the state reported by the device.
 */
package com.ct.watch.activitys.my

import android.widget.CheckBox

import com.ct.bluetooth.R

class SedentaryReminderRunnable(
    val callback: SedentaryReminderCallback,
    private val checked: Boolean
) :
    Runnable {
    override fun run() {
        val sedentaryReminderCb = callback.activity.findViewById<CheckBox>(R.id.cb_jiuzuo)
        sedentaryReminderCb.setChecked(checked)
    }
}
