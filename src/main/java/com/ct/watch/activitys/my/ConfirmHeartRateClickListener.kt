/*
 * Applies the heart-rate interval picked in the dialog. It reads the checked box's tag and asks
 * the user to choose if no box is checked. Otherwise it closes the dialog, sends the setting to
 * the device at the activity's address, and shows it in the settings row's text and tag, which
 * HeartRateClickListener reads to preselect a box next time.
 */
package com.ct.watch.activitys.my

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.ct.bluetooth.R
import com.ct.bluetooth.utils.ToastUtil
import com.ct.bluetooth.widget.CustomDialog
import com.ct.watch.utils.DeviceConnectManager

import kotlin.jvm.internal.Ref

/**
 * 心率监测确定点击监听
 */
class ConfirmHeartRateClickListener(
    private val listener: HeartRateClickListener,
    private val cbs: List<CheckBox>,
    private val customDialog: Ref.ObjectRef<CustomDialog?>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // -1 means nothing was chosen; if several boxes are checked, the last one in list order
        // wins.
        var heartRate = -1
        for (cb in cbs) {
            if (cb.isChecked) {
                heartRate = (cb.tag as String).toInt()
            }
        }
        if (heartRate == -1) {
            ToastUtil.show(listener.activity.getString(R.string.choose_hr_all_day_time_interval))
            return
        }
        if (customDialog.element != null && customDialog.element!!.isShowing) {
            customDialog.element!!.dismiss()
        }
        // Tag 0 turns timed measurement off; any other tag, for example "10", enables it with 10
        // and shows 10 followed by the minute string.
        if (heartRate == 0) {
            DeviceConnectManager.getInstance().get(listener.activity.address!!)?.disableTimingMeasureHeartRate()
            listener.activity.findViewById<TextView>(R.id.tv_heart_rate)
                .setText(listener.activity.getString(R.string.close))
            listener.activity.findViewById<TextView>(R.id.tv_heart_rate).tag = "0"
        } else {
            DeviceConnectManager.getInstance().get(listener.activity.address!!)?.enableTimingMeasureHeartRate(
                heartRate
            )
            listener.activity.findViewById<TextView>(R.id.tv_heart_rate).text =
                heartRate.toString() + listener.activity.getString(R.string.minute)
            listener.activity.findViewById<TextView>(R.id.tv_heart_rate).tag =
                heartRate.toString()
        }
    }

}
