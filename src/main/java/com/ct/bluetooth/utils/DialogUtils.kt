/*
 * Static helpers for dialogs and popup windows. commonDialog builds a styled Dialog from a layout.
 * initPopuWindow builds a full-width popup, which one of the showPopu overloads then sizes and
 * shows below an anchor view.
 */
package com.ct.bluetooth.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.ct.bluetooth.R

class DialogUtils {
    companion object {
        /**
         * 通用dialog
         */
        fun commonDialog(context: Context, layout: Int): Dialog {
            val dialog = Dialog(context, R.style.dialog)
            dialog.setContentView(layout)
            // Touches outside the dialog do not dismiss it.
            dialog.setCanceledOnTouchOutside(false)
            return dialog
        }

        /**
         * 初始化popuwindow
         */
        fun initPopuWindow(popuView: View): PopupWindow {
            val mPopupWindow = PopupWindow(popuView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (mPopupWindow.isShowing)
                mPopupWindow.dismiss()
            // The background drawable together with outside-touchable and focusable lets a touch
            // outside the popup dismiss it.
            mPopupWindow.isOutsideTouchable = true
            mPopupWindow.setBackgroundDrawable(BitmapDrawable())
            mPopupWindow.isFocusable = true
            return mPopupWindow
        }

        /**
         * 显示popuwindow
         */
        fun showPopu(mPopupWindow: PopupWindow, anchor: View) {
            // Below Android N the popup keeps its wrap-content height; from N on, its height is
            // set to the screen area below the anchor.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // 适配 android 7.0
                mPopupWindow.showAsDropDown(anchor)
            } else {
                val rect = Rect()
                anchor.getGlobalVisibleRect(rect)
                // Screen height minus the anchor's visible bottom edge; for example, 1920 px minus
                // 400 px gives a popup 1520 px tall.
                mPopupWindow.height = anchor.resources.displayMetrics.heightPixels - rect.bottom
                mPopupWindow.showAsDropDown(anchor)
            }
        }
        /**
         * 显示popuwindow
         */
        fun showPopu(mPopupWindow: PopupWindow, anchor: View, isFull: Boolean) {
            ScreenDimenUtil.getContentHeight()
            ScreenDimenUtil.getScreenHeight()
            ScreenDimenUtil.getStatusBarHeight()
            // The height comes from ScreenDimenUtil.getScreenHeight(), and with clipping turned
            // off the popup may extend past the screen edges.
            mPopupWindow.height = ScreenDimenUtil.getScreenHeight()
            mPopupWindow.isClippingEnabled = false
            mPopupWindow.showAsDropDown(anchor, 0, 0)
        }
    }
}
