/*
 * Handles a tap on the 24-hour row: it checks the 24-hour box and clears the 12-hour box, so the
 * pair acts as a single choice.
 */
package com.ct.watch.activitys.my

import android.view.View
import android.widget.CheckBox

import kotlin.jvm.internal.Ref

/**
 * 选中24小时监听
 */
class SelectTwentyFourHourListener(
    private val cb12: Ref.ObjectRef<CheckBox?>,
    private val cb24: Ref.ObjectRef<CheckBox?>
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        cb12.element!!.isChecked = false
        cb24.element!!.isChecked = true
    }
}
