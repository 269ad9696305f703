/*
 * Builds and shows a bottom-sheet dialog with a time picker for the reminder time. The dialog goes
 * into a Ref.ObjectRef shared with the close and confirm listeners, which check it before
 * dismissing. The picker starts at the hour and minute stored as tags on tv_warn_time, defaulting
 * to 00:00, and WarnTimeConfirmListener writes the chosen time back there.
 */
package com.ct.watch.activitys.my

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker

import com.ct.bluetooth.R
import com.ct.bluetooth.utils.DpUtil
import com.ct.bluetooth.utils.ScreenDimenUtil
import com.ct.bluetooth.widget.CustomDialog

import kotlin.jvm.internal.Ref

internal class WarnTimeClickListener(val activity: SettingActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val view: View = View.inflate(activity, R.layout.watch_dialog_warn_time, null)

        val dialogRef = Ref.ObjectRef<CustomDialog?>()
        // The dialog width is the screen width minus 20dp, and its height wraps the content.
        dialogRef.element = CustomDialog(
            activity, view, Gravity.BOTTOM,
            ScreenDimenUtil.getScreenWdith() - DpUtil.dp2px(activity, 20), ViewGroup.LayoutParams.WRAP_CONTENT,
            R.style.sheetdialog
        )

        view.findViewById<TextView>(R.id.tv_title).setText(activity.getString(R.string.reminder_time))
        val timePicker: TimePicker = view.findViewById(R.id.timepicker)

        var hour = 0;
        var minute = 0
        // The hour and the minute live under two separate tag keys, and a missing tag leaves its
        // value at 0.
        if (activity.findViewById<TextView>(R.id.tv_warn_time).getTag(R.string.tag_1) != null) {
            hour = activity.findViewById<TextView>(R.id.tv_warn_time).getTag(R.string.tag_1) as Int
        }
        if (activity.findViewById<TextView>(R.id.tv_warn_time).getTag(R.string.tag_2) != null) {
            minute = activity.findViewById<TextView>(R.id.tv_warn_time).getTag(R.string.tag_2) as Int
        }

        // TimePicker.setHour and setMinute need API level 23 or later.
        timePicker.setHour(hour)
        timePicker.setMinute(minute)
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(CloseWarnTimeDialogListener(dialogRef))
        view.findViewById<Button>(R.id.btn_sure).setOnClickListener(WarnTimeConfirmListener(this, dialogRef, timePicker))
        // The listeners are attached before show, and the reference is already set, so any tap
        // reaching them finds the dialog.
        dialogRef.element!!.show()
    }
}
