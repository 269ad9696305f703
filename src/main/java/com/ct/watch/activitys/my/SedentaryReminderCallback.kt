/*
 * Passes the sedentary-reminder state reported by the device to the activity's handler, where
 * SedentaryReminderRunnable applies it to the check box.
 */
package com.ct.watch.activitys.my

import com.crrepa.ble.conn.callback.CRPDeviceSedentaryReminderCallback

class SedentaryReminderCallback(val activity: SettingActivity) : CRPDeviceSedentaryReminderCallback {
    override fun onSedentaryReminder(checked: Boolean) {
        activity.mHandler.post(SedentaryReminderRunnable(this, checked));
    }

}
