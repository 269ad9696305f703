/*
 * Opens the bottom factory-reset confirmation dialog. The dialog is placed in a Ref.ObjectRef
 * holder so the close and confirm listeners share it and can dismiss it later. The confirm
 * listener also receives this object so it can reach the activity's address for the reset.
 */
package com.ct.watch.activitys.my

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import com.ct.bluetooth.R
import com.ct.bluetooth.utils.DpUtil
import com.ct.bluetooth.utils.ScreenDimenUtil
import com.ct.bluetooth.widget.CustomDialog

import kotlin.jvm.internal.Ref

/**
 * 恢复出厂点击监听
 */
class FactoryResetClickListener(val activity: SettingActivity) : View.OnClickListener {


    override fun onClick(v: View?) {
        var inflate = View.inflate(activity, R.layout.watch_dialog_factory_settings, null)
        val customDialog = Ref.ObjectRef<CustomDialog?>()
        // The dialog is as wide as the screen minus 20 dp and as tall as its content, and sits at
        // the bottom.
        customDialog.element =
            CustomDialog(
                activity,
                inflate,
                Gravity.BOTTOM,
                ScreenDimenUtil.getScreenWdith() - DpUtil.dp2px(activity, 20),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                R.style.sheetdialog
            )
        val close = inflate.findViewById<ImageView>(R.id.close)
        close.setOnClickListener(CloseFactoryDialogListener(customDialog))
        val confirm = inflate.findViewById<Button>(R.id.bt_single_confirm)
        confirm.setOnClickListener(ResetConfirmListener(this, customDialog))
        customDialog.element!!.show()
    }

}
