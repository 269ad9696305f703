/*
 * Closes the factory-reset dialog, then looks up the device for the activity's address and calls
 * reset on it; if the lookup returns null, nothing is sent.
 */
package com.ct.watch.activitys.my

import android.view.View

import com.ct.bluetooth.widget.CustomDialog
import com.ct.watch.utils.DeviceConnectManager

import kotlin.jvm.internal.Ref

/**
 * 恢复出厂确定监听
 */
class ResetConfirmListener(
    private val listener: FactoryResetClickListener,
    private val customDialog: Ref.ObjectRef<CustomDialog?>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (customDialog.element != null && customDialog.element!!.isShowing) {
            customDialog.element!!.dismiss()
        }
        DeviceConnectManager.getInstance().get(listener.activity.address!!)?.reset()
    }

}
