/*
 * Closes the dialog held in the shared reference when clicked, and does nothing if the reference
 * is empty or the dialog is already hidden.
 */
package com.ct.watch.activitys.my

import android.view.View

import com.ct.bluetooth.widget.CustomDialog

import kotlin.jvm.internal.Ref

class DismissDialogClickListener(private val dialogRef: Ref.ObjectRef<CustomDialog?>) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialogRef.element?.takeIf { it.isShowing }
                ?.run {
                    dismiss()
                }
    }
}
