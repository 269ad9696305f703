/*
 * Reflects only the enabled flag of the drink-water period reported by the watch SDK into the
 * cb_drink checkbox, updated in a Runnable posted to the activity's mHandler. The other period
 * fields are ignored here.
 */
package com.ct.watch.activitys.my

import android.widget.CheckBox

import com.crrepa.ble.conn.bean.CRPDrinkWaterPeriodInfo
import com.crrepa.ble.conn.callback.CRPDeviceDrinkWaterPeriodCallback
import com.ct.bluetooth.R

internal class DrinkWaterEnableCallback(private val activity: SettingActivity) : CRPDeviceDrinkWaterPeriodCallback {
    override fun onDrinkWaterPeriod(drinkWaterPeriodInfo: CRPDrinkWaterPeriodInfo?) {
        activity.mHandler.post(object : Runnable {
            override fun run() {
                activity.findViewById<CheckBox>(R.id.cb_drink).isChecked =
                        drinkWaterPeriodInfo!!.isEnable
            }

        })
    }
}
