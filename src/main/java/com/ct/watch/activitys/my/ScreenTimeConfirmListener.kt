/*
 * Commits the screen time typed in the dialog. It closes the dialog, updates the settings label
 * and tag, and sends the value to the connected device.
 */
package com.ct.watch.activitys.my

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ct.bluetooth.R
import com.ct.bluetooth.widget.CustomDialog
import com.ct.watch.utils.DeviceConnectManager

class ScreenTimeConfirmListener(
    private val owner: ScreenTimeClickListener,
    private val dialogRef: kotlin.jvm.internal.Ref.ObjectRef<CustomDialog?>,
    private val etScreenTimeRef: kotlin.jvm.internal.Ref.ObjectRef<EditText?>
) : View.OnClickListener {

    override fun onClick(v: View) {
        val dialog = dialogRef.element
        // The dialog is dismissed before the value is read, and the field stays readable through
        // its Ref.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }

        // An empty field counts as 1, as in the +/- buttons
        val text = etScreenTimeRef.element!!.text.toString().trim()
        val screenTime = if (TextUtils.isEmpty(text)) 1 else text.toInt()
        // A value of 10 shows as "10" followed by the localized seconds string.
        owner.activity.findViewById<TextView>(R.id.tv_screen_time).text = "$screenTime${owner.activity.getString(R.string.second)}"
        // The tag holds the number so that the next dialog opening can prefill the field with it.
        owner.activity.findViewById<TextView>(R.id.tv_screen_time).tag = screenTime
        //设置给设备
        DeviceConnectManager.getInstance().get(owner.activity.address!!)?.sendDisplayTime(screenTime)
    }
}
