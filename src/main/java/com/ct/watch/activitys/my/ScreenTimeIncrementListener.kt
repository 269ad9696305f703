/*
 * Raises the screen time in the dialog field by one, up to a ceiling of 255.
 */
package com.ct.watch.activitys.my

import android.text.TextUtils
import android.view.View
import android.widget.EditText

class ScreenTimeIncrementListener(private val etScreenTimeRef: kotlin.jvm.internal.Ref.ObjectRef<EditText?>) : View.OnClickListener {
    override fun onClick(v: View) {
        val et = etScreenTimeRef.element!!
        val text = et.text.toString().trim()
        // An empty field becomes 1, not 2. For example, 254 becomes 255, and 255 stays at 255.
        val newValue = if (TextUtils.isEmpty(text)) 1 else Math.min(255, text.toInt() + 1)
        et.setText(newValue.toString())
    }
}
