/*
 * On confirm, closes the wheel dialog if it is showing, then reports the wheel's selected entry
 * and its index to the listener.
 */
package com.ct.watch.activitys.my

import android.view.View

import com.ct.bluetooth.widget.CustomDialog
import com.ct.watch.widget.WheelDialogView

import kotlin.jvm.internal.Ref

class WheelConfirmClickListener(private val dialogRef: Ref.ObjectRef<CustomDialog?>,
                                private val wheelView: WheelDialogView, private val onSelectListener: OnSelectListener,
                                private val list: List<ListItem?>?) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialogRef.element?.takeIf { it.isShowing }?.dismiss()
        // The list must be non-null and must cover the wheel's selected index, or this throws.
        onSelectListener.onSelect(list!![wheelView.seletedIndex], wheelView.seletedIndex)
    }
}
