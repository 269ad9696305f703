/*
 * Runs on the activity's handler. It applies the screen time for type 2, then chains a
 * do-not-disturb query whose reply goes to DndTimeCallback.
 */
package com.ct.watch.activitys.my

import com.crrepa.ble.conn.bean.CRPPeriodTimeInfo
import com.ct.watch.utils.DeviceConnectManager

class PeriodTimeUpdate(val callback: PeriodTimeCallback, private val type: Int, private val info: CRPPeriodTimeInfo?) : Runnable {
    override fun run() {
        if (2 == type) {
            callback.activity.setScreenTime(info!!)
        }

        // The query is sent for every type, not only type 2.
        DeviceConnectManager.getInstance().get(callback.activity.address!!)?.queryDoNotDistrubTime(DndTimeCallback(this))
    }
}
