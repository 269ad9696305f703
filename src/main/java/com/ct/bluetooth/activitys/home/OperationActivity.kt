/*
 * Shows the sound-effect screen and restyles the shared title bar for a dark page. The title, back
 * arrow and right-hand image are changed, the header and status bar are painted black, and the
 * status-bar icons are kept light. All other layout comes from activity_home_operation.
 */
package com.ct.bluetooth.activitys.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import kotlinx.android.synthetic.main.activity_home_operation.*

class OperationActivity : BaseActivity() {
    companion object {
        /**
         * A null context makes this a no-op.
         */
        fun forward(context: Context?) {
            val intent = Intent(context, OperationActivity::class.java)
            context?.let {
                context.startActivity(intent)
            }

        }
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        titleView.text = getString(R.string.sound_effect)
        rightImgView.setImageResource(R.mipmap.ic_baoc)
        btn_back.setImageResource(R.mipmap.ic_white_left)
        // The white title and white back arrow match the black background set next; passing false
        // for the light status bar keeps its icons light on the black status bar.
        titleView.setTextColor(Color.WHITE)
        fl.setBackgroundColor(Color.BLACK)
        //设置Statusbar颜色
        setStatusBar(Color.BLACK)
        //然后设置状态栏是不是为白底黑字
        setAndroidNativeLightStatusBar(false)
    }

    override fun getContentViewLayoutID(): Int =R.layout.activity_home_operation
}
