/*
 * Passes the screen display time reported by the device to the activity's handler, which runs
 * DisplayTimeRunnable to update the view.
 */
package com.ct.watch.activitys.my

import com.crrepa.ble.conn.callback.CRPDeviceDisplayTimeCallback

class DisplayTimeCallback(val activity: SettingActivity) : CRPDeviceDisplayTimeCallback {
    override fun onDisplayTime(seconds: Int) {
        activity.mHandler.post(DisplayTimeRunnable(this, seconds))
    }

    override fun onSupportAlwayOn(isSupport: Boolean) {}
}
