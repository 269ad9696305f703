/*
 * Closes the dialog held in a shared reference when its view is clicked, and does nothing while no
 * dialog is set or it is hidden.
 */
package com.ct.watch.activitys.my

import android.view.View
import com.ct.bluetooth.widget.CustomDialog

class DialogDismissListener(private val dialogRef: kotlin.jvm.internal.Ref.ObjectRef<CustomDialog?>) : View.OnClickListener {
    override fun onClick(v: View) {
        val dialog = dialogRef.element
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
