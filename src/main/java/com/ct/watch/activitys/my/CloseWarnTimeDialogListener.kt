/*
 * Closes the reminder-time dialog through a shared reference when its close icon is tapped.
 */
package com.ct.watch.activitys.my

import android.view.View

import com.ct.bluetooth.widget.CustomDialog

import kotlin.jvm.internal.Ref

internal class CloseWarnTimeDialogListener(
    private val dialogRef: Ref.ObjectRef<CustomDialog?>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Checks for null and isShowing first, so an unset reference or a dialog already hidden
        // makes the tap a no-op.
        if (dialogRef.element != null && dialogRef.element!!.isShowing) {
            dialogRef.element!!.dismiss()
        }
    }
}
