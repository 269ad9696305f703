/*
 * Closes a CustomDialog held in a Ref.ObjectRef on click. The ref is read at click time, so the
 * dialog can be assigned after this listener is built.
 */
package com.ct.watch.activitys.my

import android.view.View

import com.ct.bluetooth.widget.CustomDialog

import kotlin.jvm.internal.Ref

internal class DialogDismissClickListener(private val dialog: Ref.ObjectRef<CustomDialog>) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Does nothing when the ref is still empty or the dialog is already closed.
        if (dialog.element != null && dialog.element!!.isShowing()) {
            dialog.element!!.dismiss()
        }
    }
}
