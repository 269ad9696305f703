/*
 * Receives the device's do-not-disturb period and posts it to the settings screen's handler, so
 * the view update runs on that handler's thread.
 */
package com.ct.watch.activitys.my

import com.crrepa.ble.conn.bean.CRPPeriodTimeInfo
import com.crrepa.ble.conn.callback.CRPDevicePeriodTimeCallback

class DndTimeCallback(val update: PeriodTimeUpdate) : CRPDevicePeriodTimeCallback {
    override fun onPeriodTime(type: Int, info: CRPPeriodTimeInfo?) {
        // The activity is reached through the PeriodTimeUpdate that issued this query.
        update.callback.activity.mHandler.post(DndTimeUpdate(this, type, info))
    }
}
