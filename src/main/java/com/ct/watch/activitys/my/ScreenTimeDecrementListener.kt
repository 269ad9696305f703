/*
 * Lowers the screen time in the dialog field by one and never goes below 1.
 */
package com.ct.watch.activitys.my

import android.text.TextUtils
import android.view.View
import android.widget.EditText

class ScreenTimeDecrementListener(private val etScreenTimeRef: kotlin.jvm.internal.Ref.ObjectRef<EditText?>) : View.OnClickListener {
    override fun onClick(v: View) {
        val et = etScreenTimeRef.element!!
        val text = et.text.toString().trim()
        val value = if (TextUtils.isEmpty(text)) 1 else text.toInt()
        // For example, 6 becomes 5, while 1 and an empty field both give 1.
        val newValue = Math.max(value - 1, 1)
        et.setText(newValue.toString())
    }
}
