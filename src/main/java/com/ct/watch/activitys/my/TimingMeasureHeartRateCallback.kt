/*
 * Receives the device's timed heart-rate measurement interval, logs it, and posts a
 * TimingMeasureHeartRateUpdate to the activity handler to display it.
 */
package com.ct.watch.activitys.my

import android.util.Log

import com.crrepa.ble.conn.callback.CRPDeviceTimingMeasureHeartRateCallback

internal class TimingMeasureHeartRateCallback(val activity: SettingActivity) :
    CRPDeviceTimingMeasureHeartRateCallback {
    override fun onTimingMeasure(interval: Int) {
        Log.i("onTimingMeasure", "p0:$interval")
        activity.mHandler.post(TimingMeasureHeartRateUpdate(this, interval))

    }
}
