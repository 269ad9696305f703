/*
 * Receives the watch's physiological-cycle settings and copies them into SettingActivity's views.
 * Each value is shown as text and also stored in view tags, which other handlers read back later:
 * the start-date millis, the cycle and period lengths, the reminder hour and minute, and a bitmask
 * of enabled reminder kinds. The work is posted to activity.mHandler so that the views are touched
 * on that handler's thread. The ll_period click listener is replaced on every callback, so it
 * always opens PeriodActivity with the most recently received info.
 */
package com.ct.watch.activitys.my

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.crrepa.ble.conn.bean.CRPPhysiologcalPeriodInfo
import com.crrepa.ble.conn.callback.CRPDevicePhysiologcalPeriodCallback
import com.ct.bluetooth.R
import com.ct.watch.utils.sdfYMD

/**
 * 生理周期
 */
class PhysiologicalPeriodCallback(val activity: SettingActivity) :
    CRPDevicePhysiologcalPeriodCallback {
    override fun onPhysiologcalPeriod(info: CRPPhysiologcalPeriodInfo) {
        // The views are updated only after the handler runs this Runnable, not during the callback
        // itself.
        activity.mHandler.post(object : Runnable {
            override fun run() {
                // The switch is checked if at least one of the four reminder kinds is enabled, and
                // the config section is shown only in that case.
                val isChecked =
                    info.isMenstrualReminder || info.isOvulationReminder || info.isOvulationDayReminder || info.isOvulationEndReminder
                activity.findViewById<CheckBox>(R.id.cb_shenglizhouqi).isChecked = isChecked
                if (activity.findViewById<CheckBox>(R.id.cb_shenglizhouqi).isChecked) {
                    activity.findViewById<LinearLayout>(R.id.ll_shenglizhouqi_config).visibility =
                        View.VISIBLE
                } else {
                    activity.findViewById<LinearLayout>(R.id.ll_shenglizhouqi_config).visibility =
                        View.GONE
                }
                activity.findViewById<TextView>(R.id.tv_last_warn_date).text =
                    sdfYMD.format(info.startDate)
                // The tag keeps the epoch millis, which LastStartTimeClickListener uses as its
                // initial date.
                activity.findViewById<TextView>(R.id.tv_last_warn_date).tag = info.startDate.time
                activity.findViewById<TextView>(R.id.tv_zhouqi).text =
                    info.physiologcalPeriod.toString() + activity.getString(R.string.day)
                activity.findViewById<TextView>(R.id.tv_zhouqi).tag = info.physiologcalPeriod
                activity.findViewById<TextView>(R.id.tv_jingqi).text =
                    info.menstrualPeriod.toString() + activity.getString(R.string.day)
                activity.findViewById<TextView>(R.id.tv_jingqi).tag = info.menstrualPeriod

                // Single-digit values get a leading zero, so hour 7 and minute 5 display as
                // "07:05".
                var hour = if (info.reminderHour < 10) {
                    "0" + info.reminderHour.toString()
                } else {
                    info.reminderHour.toString()
                }
                var minute = if (info.reminderMinute < 10) {
                    "0" + info.reminderMinute.toString()
                } else {
                    info.reminderMinute.toString()
                }
                activity.findViewById<TextView>(R.id.tv_warn_time).text = hour + ":" + minute
                // Two keyed tags keep the raw hour and minute apart from the formatted text.
                activity.findViewById<TextView>(R.id.tv_warn_time)
                    .setTag(R.string.tag_1, info.reminderHour)
                activity.findViewById<TextView>(R.id.tv_warn_time)
                    .setTag(R.string.tag_2, info.reminderMinute)

                // Each reminder kind sets one bit: menstrual 1, ovulation 2, ovulation day 4,
                // ovulation end 8. For example, menstrual plus ovulation day gives 5.
                var warnMode = 0
                if (info.isMenstrualReminder) {
                    warnMode = warnMode or 1
                }
                if (info.isOvulationReminder) {
                    warnMode = warnMode or 2
                }
                if (info.isOvulationDayReminder) {
                    warnMode = warnMode or 4
                }
                if (info.isOvulationEndReminder) {
                    warnMode = warnMode or 8
                }
                activity.findViewById<TextView>(R.id.tv_warn_mode).tag = warnMode

                activity.findViewById<LinearLayout>(R.id.ll_period).setOnClickListener {
                    val intent = Intent(activity, PeriodActivity::class.java)
                    // The info object is serialized to JSON with fastjson and passed under the
                    // "info" key.
                    intent.putExtra("info", JSONObject.toJSONString(info))
                    activity.startActivity(intent)
                }
            }
        })
    }

}
