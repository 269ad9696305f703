/*
 * Closes the time-format dialog kept in the shared holder when its close button is tapped.
 */
package com.ct.watch.activitys.my

import android.view.View

import com.ct.bluetooth.widget.CustomDialog

import kotlin.jvm.internal.Ref

/**
 * 取消时间样式点击监听
 */
class CloseTimeFormatDialogListener(private val customDialog: Ref.ObjectRef<CustomDialog?>) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // If the holder is still empty or the dialog is already closed, the tap does nothing.
        if (customDialog.element != null && customDialog.element!!.isShowing) {
            customDialog.element!!.dismiss()
        }
    }
}
