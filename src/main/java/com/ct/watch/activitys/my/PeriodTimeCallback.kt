/*
 * Forwards the device's period time to the activity's handler. It acts on the first report only,
 * gated by a counter shared through an IntRef.
 */
package com.ct.watch.activitys.my

import com.crrepa.ble.conn.bean.CRPPeriodTimeInfo
import com.crrepa.ble.conn.callback.CRPDevicePeriodTimeCallback

class PeriodTimeCallback(val activity: SettingActivity, private val quickViewTimeFlag: kotlin.jvm.internal.Ref.IntRef) : CRPDevicePeriodTimeCallback {

    override fun onPeriodTime(type: Int, info: CRPPeriodTimeInfo?) {
        // Once the counter is above zero, later reports are dropped. Nothing here resets it.
        if (quickViewTimeFlag.element > 0) return
        quickViewTimeFlag.element++
        activity.mHandler.post(PeriodTimeUpdate(this, type, info))
    }

}
