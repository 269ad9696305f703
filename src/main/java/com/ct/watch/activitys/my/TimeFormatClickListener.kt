/*
 * Opens the bottom time-format dialog with 12-hour and 24-hour choices. The dialog and both check
 * boxes are kept in Ref.ObjectRef holders shared by the close, row and confirm listeners. The
 * current mCRPTimeSystemType preselects a box, and each row tap checks its own box and clears the
 * other. ConfirmTimeFormatListener then sends the choice to the device and writes it back to that
 * field.
 */
package com.ct.watch.activitys.my

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout

import com.ct.bluetooth.R
import com.ct.bluetooth.utils.DpUtil
import com.ct.bluetooth.utils.ScreenDimenUtil
import com.ct.bluetooth.widget.CustomDialog

import kotlin.jvm.internal.Ref

/**
 * 时间制点击监听
 */
class TimeFormatClickListener(val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val inflate = View.inflate(activity, R.layout.watch_dialog_timeformat, null)
        val customDialog = Ref.ObjectRef<CustomDialog?>()
        customDialog.element = CustomDialog(
            activity,
            inflate,
            Gravity.BOTTOM,
            ScreenDimenUtil.getScreenWdith() - DpUtil.dp2px(activity, 20),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            R.style.sheetdialog
        )
        val close = inflate.findViewById<ImageView>(R.id.close)
        close.setOnClickListener(CloseTimeFormatDialogListener(customDialog))
        val cb12 = Ref.ObjectRef<CheckBox?>()
        cb12.element = inflate.findViewById<CheckBox>(R.id.cb_12)
        val cb24 = Ref.ObjectRef<CheckBox?>()
        cb24.element = inflate.findViewById<CheckBox>(R.id.cb_24)
        // Only 0 selects 12-hour; any other value, such as 1, checks the 24-hour box, so this step
        // always checks one box.
        if (activity.mCRPTimeSystemType == 0) {
            cb12.element!!.isChecked = true
        } else {
            cb24.element!!.isChecked = true
        }
        val tf12 = inflate.findViewById<LinearLayout>(R.id.ll_12)
        tf12.setOnClickListener(SelectTwelveHourListener(cb12, cb24))
        val tf24 = inflate.findViewById<LinearLayout>(R.id.ll_24)
        tf24.setOnClickListener(SelectTwentyFourHourListener(cb12, cb24))
        // The confirm listener receives this object so it can reach the activity and its address.
        val confirm = inflate.findViewById<Button>(R.id.bt_single_confirm)
        confirm.setOnClickListener(
            ConfirmTimeFormatListener(this, customDialog, cb12, cb24)
        )
        customDialog.element!!.show()
    }
}
