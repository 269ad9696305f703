package com.ct.bluetooth.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.annotation.StyleRes

/**
 * A dialog that shows the given view at the given gravity and size.
 */
class CustomDialog(
    context: Context, view: View, gravity: Int, width: Int, height: Int, @StyleRes theme: Int
) : Dialog(context, theme) {

    init {
        setContentView(view)
        window?.let {
            it.setGravity(gravity)
            val params = it.attributes
            params.width = width
            params.height = height
            it.attributes = params
        }
    }
}
