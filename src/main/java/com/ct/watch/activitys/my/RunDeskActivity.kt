/*
 * Lets the user pick a step goal from a wheel and send it to the device connection looked up by
 * the "address" extra. The "step" extra seeds the label and, if it matches an entry, the wheel
 * position. Scrolling rewrites the label, and OK reads the label back, sends it and posts a
 * HealthFragment.GoalStep event. isChange records that a save happened, so that back returns
 * result 200.
 */
package com.ct.watch.activitys.my

import android.os.Bundle
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.ToastUtil
import com.ct.watch.fragment.HealthFragment
import com.ct.watch.utils.DeviceConnectManager
import kotlinx.android.synthetic.main.watch_activity_step_set.*
import org.greenrobot.eventbus.EventBus

/**
 * 运动目标
 */
class RunDeskActivity : BaseActivity() {

    private var isChange = false

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_step_set
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        val address = intent.getStringExtra("address")
        val step = intent.getStringExtra("step")
        tv_desk.text = step
        // The address must be present because of the !!. A null lookup result is tolerated later
        // by the safe call.
        val deviceConnect = DeviceConnectManager.getInstance().get(address!!)
        // Twenty entries, from 1000 to 20000 in steps of 1000.
        val arrayList = ArrayList<String>()
        arrayList.add("1000")
        arrayList.add("2000")
        arrayList.add("3000")
        arrayList.add("4000")
        arrayList.add("5000")
        arrayList.add("6000")
        arrayList.add("7000")
        arrayList.add("8000")
        arrayList.add("9000")
        arrayList.add("10000")
        arrayList.add("11000")
        arrayList.add("12000")
        arrayList.add("13000")
        arrayList.add("14000")
        arrayList.add("15000")
        arrayList.add("16000")
        arrayList.add("17000")
        arrayList.add("18000")
        arrayList.add("19000")
        arrayList.add("20000")
        mWheelView.setItems(arrayList)
        // A step outside the list, for example 2500, leaves the wheel at its default position
        // while the label still shows 2500.
        val index = arrayList.indexOf(step)
        if (index != -1)
            mWheelView.setSeletion(index)
        mWheelView.setOnWheelViewListener { _, item ->
            tv_desk.text = item
        }

        btn_ok.setOnClickListener {
            // Parses the label, so the label must hold an integer string. Without a connection
            // nothing is sent, but the toast and the event still fire.
            deviceConnect?.sendGoalSteps(tv_desk.text.toString().trim().toInt())
            isChange = true
            ToastUtil.show(getString(R.string.set_success))
            EventBus.getDefault().post(
                HealthFragment.GoalStep(
                    tv_desk.text.toString().trim().toInt(),
                    System.currentTimeMillis()
                )
            )
        }
    }

    /**
     * After at least one save, back sets result 200 with no data and finishes. Otherwise normal
     * back handling applies.
     */
    override fun onBackPressed() {
        if (isChange) {
            setResult(200)
            finish()
        } else
            super.onBackPressed()
    }
}
