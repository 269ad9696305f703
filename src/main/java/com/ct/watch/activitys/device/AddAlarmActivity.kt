/*
 * Edits one watch alarm. It shows an existing alarm passed as JSON in the "CRPAlarmInfo" extra, or
 * a 6:30 default, and sends the result to the device connection looked up by the "address" extra.
 * Seven row layouts toggle seven matching checkboxes, and the alarm's repeatMode bit mask is
 * decoded into those checkboxes on open and rebuilt from their tags on save. Saving builds a fresh
 * CRPAlarmInfo that keeps the old id and date when editing, sends it, sets result code 200 and
 * finishes. The close action instead disables the loaded alarm and resends it while staying on the
 * screen.
 */
package com.ct.watch.activitys.device

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import com.alibaba.fastjson.JSONObject
import com.crrepa.ble.conn.bean.CRPAlarmInfo
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.ToastUtil
import com.ct.watch.utils.DeviceConnectManager
import java.util.Date

class AddAlarmActivity : BaseActivity() {
    /**
     * Row containers ll_0..ll_6, index-aligned with cbs so a tap on row n toggles checkbox n; lazy
     * so the views are looked up only after the layout is set.
     */
    private val lls: List<LinearLayout> by lazy {
        mutableListOf(
            findViewById<LinearLayout>(R.id.ll_0),
            findViewById<LinearLayout>(R.id.ll_1),
            findViewById<LinearLayout>(R.id.ll_2),
            findViewById<LinearLayout>(R.id.ll_3),
            findViewById<LinearLayout>(R.id.ll_4),
            findViewById<LinearLayout>(R.id.ll_5),
            findViewById<LinearLayout>(R.id.ll_6)
        )
    }

    /**
     * Day checkboxes cb_0..cb_6; on save the tag of each checked box is parsed as an integer and
     * added into repeatMode.
     */
    internal val cbs: List<CheckBox> by lazy {
        mutableListOf(
            findViewById<CheckBox>(R.id.cb_0),
            findViewById<CheckBox>(R.id.cb_1),
            findViewById<CheckBox>(R.id.cb_2),
            findViewById<CheckBox>(R.id.cb_3),
            findViewById<CheckBox>(R.id.cb_4),
            findViewById<CheckBox>(R.id.cb_5),
            findViewById<CheckBox>(R.id.cb_6)
        )
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_clock
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        val alarmInfoJson = intent.getStringExtra("CRPAlarmInfo")
        // Null when the extra is missing or empty, which puts the screen in new-alarm mode.
        val savedAlarm = if (!TextUtils.isEmpty(alarmInfoJson))
            JSONObject.parseObject(alarmInfoJson, CRPAlarmInfo::class.java)
        else
            null
        val address = intent.getStringExtra("address")
        val mTimePicker = findViewById<TimePicker>(R.id.mTimePicker)
        val tv_close = findViewById<TextView>(R.id.tv_close)
        val btn_save = findViewById<Button>(R.id.btn_save)
        // Only logs changes; the time is read from the picker when saving.
        mTimePicker.setOnTimeChangedListener { timePicker, hourOfDay, minute ->
            Log.d("AddAlarmActivity", "hourOfDay:" + hourOfDay + ",minute:" + minute)
        }
        lls.forEachIndexed { index, linearLayout ->
            linearLayout.setOnClickListener {
                cbs[index].isChecked = !cbs[index].isChecked
            }
        }
        //初始化闹钟数据
        if (savedAlarm != null) {
            mTimePicker.currentMinute = savedAlarm.minute
            mTimePicker.currentHour = savedAlarm.hour
            // The close action is offered only for an alarm that is currently enabled.
            if (savedAlarm.isEnable){
                tv_close.visibility = View.VISIBLE
            }
            //解析已选中的闹钟天数
            var repeat = savedAlarm.repeatMode
            // Peels bits from the highest (64, cb_6) down to 1 (cb_0); e.g. repeatMode 5 fails the
            // 64, 32, 16 and 8 checks, sets cb_2 at 4 leaving 1, then sets cb_0.
            if (repeat >= 64) {
                findViewById<CheckBox>(R.id.cb_6).isChecked = true
                repeat -= 64
            }
            if (repeat >= 32) {
                findViewById<CheckBox>(R.id.cb_5).isChecked = true
                repeat -= 32
            }
            if (repeat >= 16) {
                findViewById<CheckBox>(R.id.cb_4).isChecked = true
                repeat -= 16
            }
            if (repeat >= 8) {
                findViewById<CheckBox>(R.id.cb_3).isChecked = true
                repeat -= 8
            }
            if (repeat >= 4) {
                findViewById<CheckBox>(R.id.cb_2).isChecked = true
                repeat -= 4
            }
            if (repeat >= 2) {
                findViewById<CheckBox>(R.id.cb_1).isChecked = true
                repeat -= 2
            }
            if (repeat >= 1) {
                findViewById<CheckBox>(R.id.cb_0).isChecked = true
            }
        } else {//默认闹钟
            mTimePicker.currentMinute = 30
            mTimePicker.currentHour = 6
        }


        btn_save.setOnClickListener {
            // Sum of the checked boxes' tags; e.g. with cb_0 and cb_2 checked and tags "1" and
            // "4", repeat is 5, which the decoding above turns back into the same two boxes.
            var repeat = 0
            cbs.forEach {
                if (it.isChecked) {
                    repeat += Integer.parseInt(it.tag as String)
                }
            }
            // With no day checked, nothing is sent and the screen stays open after the toast.
            if (repeat <= 0) {
                ToastUtil.show(getString(R.string.choose_day))
                return@setOnClickListener
            }
            val alarmInfo = CRPAlarmInfo()
            alarmInfo.hour = mTimePicker.currentHour
            alarmInfo.minute = mTimePicker.currentMinute
            alarmInfo.repeatMode = repeat
            // Editing reuses the saved alarm's id and date; a new alarm gets id 0 and the current
            // time.
            if (savedAlarm != null) {
                alarmInfo.id = savedAlarm.id
                alarmInfo.date = savedAlarm.date
            } else {
                alarmInfo.id = 0
                alarmInfo.date = Date()
            }
            // Saving always enables the alarm, even one that was closed earlier.
            alarmInfo.isEnable = true


            val deviceConnection = DeviceConnectManager.instance.get(address)
            // If no connection is registered for the address, nothing is sent, but result 200 is
            // still set and the activity finishes.
            deviceConnection?.sendNewAlarm(alarmInfo)
            setResult(200)
            finish()
        }
        tv_close.setOnClickListener {
            // Acts only on a loaded alarm: it changes that same object, keeping its time and days,
            // and resends it with isEnable false.
            if (savedAlarm==null)
                return@setOnClickListener
            savedAlarm.isEnable = false
            val deviceConnection = DeviceConnectManager.instance.get(address)
            deviceConnection?.sendNewAlarm(savedAlarm)
            tv_close.visibility = View.GONE
        }
    }

}
