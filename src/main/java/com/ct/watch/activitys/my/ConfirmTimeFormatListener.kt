/*
 * Saves the 12- or 24-hour choice from the time-format dialog. It closes the dialog, then sends
 * byte 0 for 12-hour or byte 1 for 24-hour to the device. It stores the same number in
 * mCRPTimeSystemType, which TimeFormatClickListener uses to preselect a box, and updates the
 * settings row text.
 */
package com.ct.watch.activitys.my

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.ct.bluetooth.R
import com.ct.bluetooth.widget.CustomDialog
import com.ct.watch.utils.DeviceConnectManager

import kotlin.jvm.internal.Ref

class ConfirmTimeFormatListener(
    private val listener: TimeFormatClickListener,
    private val customDialog: Ref.ObjectRef<CustomDialog?>,
    private val cb12: Ref.ObjectRef<CheckBox?>,
    private val cb24: Ref.ObjectRef<CheckBox?>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (customDialog.element != null && customDialog.element!!.isShowing) {
            customDialog.element!!.dismiss()
        }
        // The 12-hour box is checked first; if neither box is checked, the dialog only closes.
        if (cb12.element!!.isChecked) {
            DeviceConnectManager.getInstance().get(listener.activity.address!!)?.sendTimeSystem(
                0.toByte()
            )
            listener.activity.mCRPTimeSystemType = 0
            listener.activity.findViewById<TextView>(R.id.tv_time_format)
                .setText("12" + listener.activity.getString(R.string.hour))
        } else if (cb24.element!!.isChecked) {
            DeviceConnectManager.getInstance().get(listener.activity.address!!)?.sendTimeSystem(
                1.toByte()
            )
            listener.activity.mCRPTimeSystemType = 1
            listener.activity.findViewById<TextView>(R.id.tv_time_format)
                .setText("24" + listener.activity.getString(R.string.hour))
        }
    }

}
