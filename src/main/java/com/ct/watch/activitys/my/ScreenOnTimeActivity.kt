/*
 * Edits a screen-on time window given as start and end hour/minute extras. It returns the window
 * through setResult(200, intent) using the same four keys. Close returns all zeros, and save
 * returns the picker values once the start is not later than the end.
 */
package com.ct.watch.activitys.my

import android.content.Intent
import android.os.Bundle
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.ToastUtil
import kotlinx.android.synthetic.main.watch_activity_screen_on_time.*

/**
 *亮屏时间
 */
class ScreenOnTimeActivity : BaseActivity() {
    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_screen_on_time
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        val startH = intent.getIntExtra("startH", 0)
        val startM = intent.getIntExtra("startM", 0)
        val endH = intent.getIntExtra("endH", 0)
        val endM = intent.getIntExtra("endM", 0)
        // Equal start and end count as unset, as with the all-zero defaults or a previous close,
        // so the pickers keep their own initial values.
        if (startH != endH || startM != endM) {
            mStartTime.hour = startH
            mStartTime.minute = startM
            mEndTime.hour = endH
            mEndTime.minute = endM
        }

        tv_close.setOnClickListener {
            val intent = Intent()
            intent.putExtra("startH", 0)
            intent.putExtra("startM", 0)
            intent.putExtra("endH", 0)
            intent.putExtra("endM", 0)
            setResult(200, intent)
            finish()
        }

        btn_save.setOnClickListener {
            // Compares minutes since midnight. 22:00 is 1320 and 07:00 is 420, so that window is
            // rejected, while equal times pass.
            if (mStartTime.hour * 60 + mStartTime.minute > mEndTime.hour * 60 + mEndTime.minute) {
                ToastUtil.show(getString(R.string.end_gt_start))
                return@setOnClickListener
            }
            val intent = Intent()
            intent.putExtra("startH", mStartTime.hour)
            intent.putExtra("startM", mStartTime.minute)
            intent.putExtra("endH", mEndTime.hour)
            intent.putExtra("endM", mEndTime.minute)
            setResult(200, intent)
            finish()
        }
    }
}
