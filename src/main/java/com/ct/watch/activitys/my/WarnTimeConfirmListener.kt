/*
 * Handles the confirm button of the reminder-time dialog. It dismisses the dialog, pads the picked
 * hour and minute to two digits, stores them as tags and text on tv_warn_time, and submits the
 * cycle settings.
 */
package com.ct.watch.activitys.my

import android.view.View
import android.widget.TextView
import android.widget.TimePicker

import com.ct.bluetooth.R
import com.ct.bluetooth.widget.CustomDialog

import kotlin.jvm.internal.Ref

internal class WarnTimeConfirmListener(private val listener: WarnTimeClickListener, private val dialogRef: Ref.ObjectRef<CustomDialog?>, private val timePicker: TimePicker) :
    View.OnClickListener {
    override fun onClick(v: View?) {


        // Dismissing first does not stop the values below from being read, because the picker is
        // held directly rather than looked up through the dialog.
        if (dialogRef.element != null && dialogRef.element!!.isShowing()) {
            dialogRef.element!!.dismiss()
        }
        val hourString: String
        // Single digits get a leading zero, so 7:05 becomes "07" and "05" and shows as 07:05.
        hourString = if (timePicker.getHour() < 10) {
            "0" + timePicker.getHour()
        } else {
            timePicker.getHour().toString() + ""
        }
        val minuteString: String
        minuteString = if (timePicker.getMinute() < 10) {
            "0" + timePicker.getMinute()
        } else {
            timePicker.getMinute().toString() + ""
        }
        // Raw Ints go under the same two tag keys that WarnTimeClickListener reads to preset the
        // picker.
        listener.activity.findViewById<TextView>(R.id.tv_warn_time)
            .setTag(R.string.tag_1, timePicker.getHour())
        listener.activity.findViewById<TextView>(R.id.tv_warn_time)
            .setTag(R.string.tag_2, timePicker.getMinute())
        listener.activity.findViewById<TextView>(R.id.tv_warn_time).setText("$hourString:$minuteString")
        listener.activity.submitPhysiologicalCycle()
    }
}
