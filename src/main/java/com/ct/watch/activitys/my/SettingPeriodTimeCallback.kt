/*
 * Receives period-time info from the watch SDK and, for type 1 only, updates the do-not-disturb
 * row of SettingActivity: its label and what a tap on it opens. The work is posted to the
 * activity's handler, so the views are touched there and not on the callback's thread. Each
 * callback replaces the row's click listener.
 */
package com.ct.watch.activitys.my

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.crrepa.ble.conn.bean.CRPPeriodTimeInfo
import com.crrepa.ble.conn.callback.CRPDevicePeriodTimeCallback
import com.ct.bluetooth.R

internal class SettingPeriodTimeCallback(private val activity: SettingActivity) : CRPDevicePeriodTimeCallback {
    override fun onPeriodTime(type: Int, info: CRPPeriodTimeInfo?) {
        activity.mHandler.post(object : Runnable {
            override fun run() {
                if (type == 1) {
                    // A null info makes both sides null and so equal, which lands here, so the
                    // else branch can rely on info being non-null. Equal start and end reads as
                    // off.
                    if (info?.startHour == info?.endHour && info?.startMinute == info?.endMinute) {
                        activity.findViewById<TextView>(R.id.tv_dnd).setText(activity.getString(R.string.close))
                        activity.findViewById<LinearLayout>(R.id.ll_dnd).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                activity.startDnd(12, 0, 12, 0)
                            }
                        })
                    } else {
                        // Minutes are not zero-padded, so 22:00 to 7:30 shows as 22:0-7:30.
                        activity.findViewById<TextView>(R.id.tv_dnd).setText(info?.startHour.toString() + ":" + info?.startMinute.toString() + "-" + info?.endHour.toString() + ":" + info?.endMinute.toString())
                        activity.findViewById<LinearLayout>(R.id.ll_dnd).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                activity.startDnd(info!!.startHour, info!!.startMinute, info!!.endHour, info!!.endMinute)
                            }
                        })
                    }
                }
            }
        })
    }
}
