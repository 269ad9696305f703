/*
 * Mirrors the battery-saving state reported through the watch SDK listener into the settings
 * screen's cb_shengdian checkbox, applying the change in a Runnable posted to the activity's
 * mHandler.
 */
package com.ct.watch.activitys.my

import android.widget.CheckBox

import com.crrepa.ble.conn.listener.CRPBatterySavingChangeListener
import com.ct.bluetooth.R

internal class BatterySavingCallback(private val activity: SettingActivity) : CRPBatterySavingChangeListener {
    override fun onBatterSaving(enable: Boolean) {
        activity.mHandler.post(object : Runnable {
            override fun run() {
                activity.findViewById<CheckBox>(R.id.cb_shengdian).isChecked = enable
            }

        })
    }
}
