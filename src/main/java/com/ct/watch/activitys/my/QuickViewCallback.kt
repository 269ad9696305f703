/*
 * Forwards the device's quick-view state to the activity's handler. Only the first report gets
 * through, because a shared IntRef counter is used as the gate.
 */
package com.ct.watch.activitys.my

import com.crrepa.ble.conn.callback.CRPDeviceQuickViewCallback

class QuickViewCallback(val activity: SettingActivity, private val quickViewFlag: kotlin.jvm.internal.Ref.IntRef) : CRPDeviceQuickViewCallback {
    override fun onQuickView(enabled: Boolean) {
        // A counter above zero means a report was already handled, so this one is ignored.
        if (quickViewFlag.element > 0) return
        quickViewFlag.element++
        activity.mHandler.post(QuickViewUpdate(this, enabled))
    }
}
