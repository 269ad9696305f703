/*
 * Receives the device's maximum heart rate and whether its limit is enabled, and posts the UI
 * update to the activity handler.
 */
package com.ct.watch.activitys.my

import com.crrepa.ble.conn.callback.CRPDeviceMaxHeartRateCallback

internal class MaxHeartRateCallback(val activity: SettingActivity) :
    CRPDeviceMaxHeartRateCallback {
    override fun onHeartRate(heartRate: Int, enabled: Boolean) {
        activity.mHandler.post(MaxHeartRateUpdate(this, enabled, heartRate))
    }
}
