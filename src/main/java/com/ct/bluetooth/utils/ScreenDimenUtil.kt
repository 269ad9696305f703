/*
 * Reads screen sizes once, on first access, from the application's resources. Width and height
 * come from the display metrics. The status bar height is found by reflection on the platform's
 * internal dimension resources, and the content height is derived from it.
 */
package com.ct.bluetooth.utils

import android.content.res.Resources

import com.ct.bluetooth.application.myApplication

/**
 *存储与屏幕相关的一些参数
 */

object ScreenDimenUtil {

    val mResources: Resources
    @get:JvmName("screenWdith")
    val screenWdith: Int
    @get:JvmName("screenHeight")
    val screenHeight: Int
    @get:JvmName("statusBarHeight")
    var statusBarHeight = 0  //状态栏高度
    @get:JvmName("contentHeight")
    var contentHeight: Int = 0 //内容区域高度

    fun getScreenWdith() = screenWdith
    fun getScreenHeight() = screenHeight
    fun getStatusBarHeight() = statusBarHeight
    fun getContentHeight() = contentHeight

    init {
        // The application instance must exist before first access, otherwise the object fails to
        // initialise.
        mResources = myApplication.sInstance!!.resources
        val dm = mResources.displayMetrics

        screenWdith = dm.widthPixels
        screenHeight = dm.heightPixels

        try {
            val dimenClass = Class.forName("com.android.internal.R\$dimen")
            val dimens = dimenClass.newInstance()
            val field = dimenClass.getField("status_bar_height")
            val resId = field.get(dimens)!!
            statusBarHeight = mResources.getDimensionPixelSize(Integer.parseInt(resId.toString()))
            // For example, a screen 1920 pixels high with a 72-pixel status bar gives 1848; if
            // reflection fails, both stay 0.
            contentHeight = screenHeight - statusBarHeight
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
