package com.ct.watch.activitys.my

import com.crrepa.ble.conn.callback.CRPDeviceMaxHeartRateCallback

internal class SettingActivityInitViewsAndEvents17(val activity: SettingActivity) :
    CRPDeviceMaxHeartRateCallback {
    override fun onHeartRate(heartRate: Int, enabled: Boolean) {
        // The device callback only posts; views are updated in the Runnable.
        activity.mHandler.post(SettingActivityInitViewsAndEvents17Runnable(this, enabled, heartRate))
    }
}
