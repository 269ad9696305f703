/*
 * Stores the device's time format on the activity, then posts a label update to its handler.
 */
package com.ct.watch.activitys.my

import com.crrepa.ble.conn.callback.CRPDeviceTimeSystemCallback

class TimeSystemCallback(val activity: SettingActivity) : CRPDeviceTimeSystemCallback {
    override fun onTimeSystem(timeSystem: Int) {
        // The value is stored before posting, so it is set by the time the label changes.
        activity.mCRPTimeSystemType = timeSystem
        activity.mHandler.post(TimeSystemUpdate(this, timeSystem))
    }
}
