/*
 * Opens the bottom dialog for choosing the all-day heart-rate measuring interval. It places the
 * dialog in a shared holder and pairs five row layouts with five check boxes by index. It checks
 * each box whose tag equals the settings row's current tag, then wires the close and confirm
 * buttons. ConfirmHeartRateClickListener later reads the checked box's tag and writes the result
 * back to that same row tag.
 */
package com.ct.watch.activitys.my

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ct.bluetooth.R
import com.ct.bluetooth.utils.DpUtil
import com.ct.bluetooth.utils.ScreenDimenUtil
import com.ct.bluetooth.widget.CustomDialog

import kotlin.jvm.internal.Ref

/**
 * 心率监测点击监听
 */
class HeartRateClickListener(val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        var inflate = View.inflate(activity, R.layout.watch_dialog_heart_rate, null)
        val customDialog = Ref.ObjectRef<CustomDialog?>()
        customDialog.element =
            CustomDialog(
                activity,
                inflate,
                Gravity.BOTTOM,
                ScreenDimenUtil.getScreenWdith() - DpUtil.dp2px(activity, 20),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                R.style.sheetdialog
            )
        val heartRateLayouts = listOf(
            inflate.findViewById<LinearLayout>(R.id.ll_0),
            inflate.findViewById<LinearLayout>(R.id.ll_1),
            inflate.findViewById<LinearLayout>(R.id.ll_2),
            inflate.findViewById<LinearLayout>(R.id.ll_3),
            inflate.findViewById<LinearLayout>(R.id.ll_4)
        )
        val checkBoxs = listOf(
            inflate.findViewById<CheckBox>(R.id.cb_0),
            inflate.findViewById<CheckBox>(R.id.cb_1),
            inflate.findViewById<CheckBox>(R.id.cb_2),
            inflate.findViewById<CheckBox>(R.id.cb_3),
            inflate.findViewById<CheckBox>(R.id.cb_4)
        )
        // Row i gets index i and the full list of boxes, so the layouts and boxes must stay in the
        // same order.
        for ((i, layout) in heartRateLayouts.withIndex()) {
            layout.setOnClickListener(SingleChoiceClickListener(i, checkBoxs))
        }

        val heartRate = activity.findViewById<TextView>(R.id.tv_heart_rate).tag
        // A null row tag leaves every box unchecked.
        if (heartRate != null) {
            for (checkBox in checkBoxs) {
                // Tags are compared with equals, so a String row tag such as "0" matches only a
                // box whose tag is the String "0".
                if (checkBox.tag == heartRate) {
                    checkBox.isChecked = true
                }
            }
        }

        val close = inflate.findViewById<ImageView>(R.id.close)
        close.setOnClickListener(DialogDismissListener(customDialog))
        val confirm = inflate.findViewById<Button>(R.id.bt_single_confirm)
        confirm.setOnClickListener(ConfirmHeartRateClickListener(this, checkBoxs, customDialog))
        customDialog.element!!.show()
    }
}
