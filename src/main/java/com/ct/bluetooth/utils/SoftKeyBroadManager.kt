/*
 * Detects the soft keyboard showing or hiding by watching the visible height of an activity's
 * window. A global layout listener on the decor view compares each new height with the last one
 * kept and reports a large shrink as a show and a large growth as a hide. Reports go to the one
 * listener, which may be set after construction; changes before that only move the baseline.
 */
package com.ct.bluetooth.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class SoftKeyBroadManager(activity: Activity) {
    companion object {
        protected val MIN_KEYBOARD_HEIGHT_PX = 200 //最小像素显示键盘，则认为是软键盘弹出
    }

    private val rootView:View
    /**
     * Last visible height in pixels; 0 means no layout has been seen yet.
     */
    internal var rootViewVisibleHeight=0 //纪录根视图的显示高度
    private var onSoftKeyBoardChangeListener:OnSoftKeyBoardChangeListener?=null

    init {
        val window = activity.window
        rootView=window.decorView
         rootView.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
             override fun onGlobalLayout() {
                 val r=Rect()
                 rootView.getWindowVisibleDisplayFrame(r)
                 val visibleHeight=r.height()
                 // The first layout only records the baseline and reports nothing.
                 if (rootViewVisibleHeight==0){
                     rootViewVisibleHeight=visibleHeight
                     return
                 }
                 if (rootViewVisibleHeight==visibleHeight){
                     return
                 }
                 //根视图显示高度变小超过指定像素，可能是输入法的高度
                 if (rootViewVisibleHeight-visibleHeight> MIN_KEYBOARD_HEIGHT_PX){
                     if (onSoftKeyBoardChangeListener!=null){
                         onSoftKeyBoardChangeListener!!.keyBoardShow(rootViewVisibleHeight-visibleHeight)
                     }


                     rootViewVisibleHeight=visibleHeight
                     return
                 }
                 // Changes of 200 pixels or less either way report nothing and keep the old
                 // baseline.
                 if (visibleHeight-rootViewVisibleHeight>MIN_KEYBOARD_HEIGHT_PX){
                     if (onSoftKeyBoardChangeListener!=null){
                         onSoftKeyBoardChangeListener!!.keyBoardHide(visibleHeight-rootViewVisibleHeight)
                     }


                     rootViewVisibleHeight=visibleHeight
                     return


                 }
             }
         } )


    }

    fun setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener) {

        this.onSoftKeyBoardChangeListener=onSoftKeyBoardChangeListener



    }

    interface OnSoftKeyBoardChangeListener{
        fun keyBoardShow(height:Int)
        fun keyBoardHide(height:Int)
    }
}
