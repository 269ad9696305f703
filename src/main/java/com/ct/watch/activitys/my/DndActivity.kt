/*
 * Edits the do-not-disturb period for the device whose address arrives in the launching intent,
 * and seeds the two time views from the start and end extras. Save sends the chosen period through
 * DeviceConnectManager, and close sends a fixed zero-length period. Either path sets isOpen before
 * going back, so onBackPressed reports result code 200 to the caller instead of doing a plain
 * back.
 */
package com.ct.watch.activitys.my

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.crrepa.ble.conn.bean.CRPPeriodTimeInfo
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.ToastUtil
import com.ct.watch.utils.DeviceConnectManager

import kotlinx.android.synthetic.main.watch_activity_dnd.*

class DndActivity :BaseActivity() {

    // Null until close or save runs. Any non-null value makes onBackPressed return result 200, and
    // the Boolean value itself is never read.
    private var isOpen: Boolean? = null

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        val startH: Int = intent.getIntExtra("startH", 0)
        val startM: Int = intent.getIntExtra("startM", 0)
        val endH: Int = intent.getIntExtra("endH", 0)
        val endM: Int = intent.getIntExtra("endM", 0)

        // Equal start and end count as no stored period, so the views keep their initial values.
        // This includes the case where all four extras are missing and default to 0.
        if (startH != endH || startM != endM) {
            mStartTime.hour = startH
            mStartTime.minute = startM
            mEndTime.hour = endH
            mEndTime.minute = endM

        }
        val address = intent.getStringExtra("address")
        tv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val periodTimeInfo = CRPPeriodTimeInfo()
                // Start and end are both 12:00, the same equal-times shape that initViewsAndEvents
                // treats as no period.
                periodTimeInfo.startHour = 12
                periodTimeInfo.startMinute = 0
                periodTimeInfo.endHour = 12
                periodTimeInfo.endMinute = 0
                DeviceConnectManager.getInstance().get(address)?.sendDoNotDistrubTime(periodTimeInfo)
                ToastUtil.show(getString(R.string.disturb_mode))
                isOpen = false
                onBackPressed()
            }
        })
        btn_save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Compares minutes since midnight. For 22:00 to 07:00 the check is 1320 >= 420, so
                // it is refused, as is any equal pair.
                if (mStartTime.hour * 60 + mStartTime.minute >= mEndTime.hour * 60 + mEndTime.minute) {
                    ToastUtil.show(getString(R.string.end_gt_start))
                    return
                }

                val periodTimeInfo = CRPPeriodTimeInfo()
                periodTimeInfo.startHour = mStartTime.hour
                periodTimeInfo.startMinute = mStartTime.minute
                periodTimeInfo.endHour = mEndTime.hour
                periodTimeInfo.endMinute = mEndTime.minute

                DeviceConnectManager.getInstance().get(address)?.sendDoNotDistrubTime(periodTimeInfo)
                ToastUtil.show(getString(R.string.disturb_mode_set_success))
                isOpen = true
                onBackPressed()
            }
        })
    }


    override fun onBackPressed() {
        if (isOpen == null) {
            super.onBackPressed()
        } else {
            setResult(200, Intent())
            finish()
        }
    }


    override fun getContentViewLayoutID(): Int = R.layout.watch_activity_dnd

}
