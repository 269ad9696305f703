/*
 * Opens a bottom-sheet dialog for editing the screen-on time. It wires up the close, plus, minus
 * and confirm buttons. These share the dialog and the text field through Ref holders, so every
 * listener reads the same objects the dialog was built with.
 */
package com.ct.watch.activitys.my

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ct.bluetooth.R
import com.ct.bluetooth.utils.DpUtil
import com.ct.bluetooth.utils.ScreenDimenUtil
import com.ct.bluetooth.widget.CustomDialog

class ScreenTimeClickListener(val activity: SettingActivity) : View.OnClickListener {



    override fun onClick(v: View) {
        val viewDialog = View.inflate(activity, R.layout.watch_dialog_on_screen_time, null)
        // The holder is created before the dialog so the close and confirm listeners can take the
        // same reference.
        val dialogRef = kotlin.jvm.internal.Ref.ObjectRef<CustomDialog?>()

        // The dialog is anchored to the bottom and is the screen width minus 20dp wide.
        dialogRef.element = CustomDialog(
            activity,
            viewDialog,
            Gravity.BOTTOM,
            ScreenDimenUtil.getScreenWdith() - DpUtil.dp2px(activity, 20),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            R.style.sheetdialog
        )

        viewDialog.findViewById<ImageView>(R.id.ivClose).setOnClickListener(DialogDismissListener(dialogRef))


//        倒计时时间
        val etScreenTimeRef = kotlin.jvm.internal.Ref.ObjectRef<EditText?>()
        // The field is held in a Ref so that the plus, minus and confirm listeners all edit and
        // read this one EditText.
        etScreenTimeRef.element = viewDialog.findViewById<EditText>(R.id.et_screen_time)
        val etScreenTime = etScreenTimeRef.element!!
        // The field is prefilled from the tag that the confirm listener stores on tv_screen_time.
        // Before any confirm it falls back to "5".
        etScreenTime.setText(
            if (activity.findViewById<TextView>(R.id.tv_screen_time).tag == null)
                "5" else
                activity.findViewById<TextView>(R.id.tv_screen_time).tag.toString()
        )


        viewDialog.findViewById<ImageView>(R.id.iv_add).setOnClickListener(ScreenTimeIncrementListener(etScreenTimeRef))
        viewDialog.findViewById<ImageView>(R.id.iv_jian).setOnClickListener(ScreenTimeDecrementListener(etScreenTimeRef))
        viewDialog.findViewById<Button>(R.id.btn_sure).setOnClickListener(
            ScreenTimeConfirmListener(this, dialogRef, etScreenTimeRef)
        )

        // The dialog is shown only after every button has its listener.
        dialogRef.element!!.show()
    }

}
