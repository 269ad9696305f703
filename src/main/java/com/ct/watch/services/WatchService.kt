/*
 * A start intent with ACTION 1 and an address opens a BLE connection through the application's
 * client; once the watch reports connected, listen attaches the data listeners and asks for
 * today's and past days' steps and sleep plus the stored heart rate, blood pressure and SpO2. Each
 * reply is merged into the JSON list SpUtil keeps for that kind and watch, through read and the
 * save methods, and is then posted on EventBus, which is how HealthFragment and the measuring
 * screens learn of it. Live single measurements are only posted, not stored.
 */
package com.ct.watch.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.crrepa.ble.conn.CRPBleConnection
import com.crrepa.ble.conn.bean.CRPHistoryBloodOxygenInfo
import com.crrepa.ble.conn.bean.CRPHistoryBloodPressureInfo
import com.crrepa.ble.conn.bean.CRPHistoryHeartRateInfo
import com.crrepa.ble.conn.bean.CRPSleepInfo
import com.crrepa.ble.conn.bean.CRPStepInfo
import com.crrepa.ble.conn.listener.CRPBloodOxygenChangeListener
import com.crrepa.ble.conn.listener.CRPBleConnectionStateListener
import com.crrepa.ble.conn.listener.CRPBloodPressureChangeListener
import com.crrepa.ble.conn.listener.CRPHeartRateChangeListener
import com.crrepa.ble.conn.listener.CRPSleepChangeListener
import com.crrepa.ble.conn.listener.CRPStepChangeListener
import com.ct.bluetooth.application.myApplication
import com.ct.bluetooth.bean.ConnectEvent
import com.ct.bluetooth.utils.SpUtil
import com.ct.watch.activitys.health.BloodPressureActivity
import com.ct.watch.activitys.health.HeartRateActivity
import com.ct.watch.activitys.health.Spo2Activity
import com.ct.watch.utils.DAY
import com.ct.watch.utils.DeviceConnectManager
import com.ct.watch.utils.HistoryBloodOxygenInfo
import com.ct.watch.utils.HistoryBloodPressureInfo
import com.ct.watch.utils.HistoryHeartRateInfo
import com.ct.watch.utils.SleepInfo
import com.ct.watch.utils.StepInfo
import com.ct.watch.utils.dayOf
import org.greenrobot.eventbus.EventBus

/**
 * Keeps the watches connected. ACTION 1 connects the watch at "address": its connection goes into
 * DeviceConnectManager, every state change is posted as a ConnectEvent (2 = connected), and what
 * the watch reports is kept under the "*History_<mac>" keys and posted for the open screens.
 */
class WatchService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val address = intent?.getStringExtra("address")
        if (address != null && intent.getIntExtra("ACTION", 0) == 1) {
            connect(address, intent.getBooleanExtra("isJump", false))
        }
        // Not sticky, so the system does not restart the service with a null intent after killing
        // it; a reconnect needs a new start.
        return START_NOT_STICKY
    }

    private fun connect(address: String, isJump: Boolean) {
        // A watch already connected is not connected again.
        if (DeviceConnectManager.getInstance()[address] != null) {
            // The connected event is still posted so a screen waiting for it can go on.
            EventBus.getDefault().post(ConnectEvent(address, CRPBleConnectionStateListener.STATE_CONNECTED, isJump))
            return
        }
        // With no client, no device or no connection, the request is dropped without any event.
        val connection = myApplication.getBleClient()?.getBleDevice(address)?.connect() ?: return
        connection.setConnectionStateListener { state ->
            if (state == CRPBleConnectionStateListener.STATE_CONNECTED) {
                // The connection is registered before the listeners are attached, so
                // DeviceConnectManager already finds it when data arrives.
                DeviceConnectManager.getInstance().add(address, connection)
                listen(address, connection)
            } else if (state == CRPBleConnectionStateListener.STATE_DISCONNECTED) {
                // Removing by both key and connection leaves a newer connection to the same
                // address in place.
                DeviceConnectManager.getInstance().remove(address, connection)
            }
            // Every state, not just connected and disconnected, is posted with the isJump flag
            // from the start intent.
            EventBus.getDefault().post(ConnectEvent(address, state, isJump))
        }
    }

    private fun listen(address: String, connection: CRPBleConnection) {
        connection.setStepChangeListener(object : CRPStepChangeListener {
            override fun onStepChange(info: CRPStepInfo) {
                // The goal is queried first so the saved step record carries it; 0 marks today.
                connection.queryGoalStep { saveStep(address, 0, info, it) }
            }

            // timeType is passed on as days ago, so 1 is yesterday and 2 the day before.
            override fun onPastStepChange(timeType: Int, info: CRPStepInfo) {
                connection.queryGoalStep { saveStep(address, timeType, info, it) }
            }
        })
        connection.setSleepChangeListener(object : CRPSleepChangeListener {
            override fun onSleepChange(info: CRPSleepInfo) = saveSleep(address, 0, info)
            override fun onPastSleepChange(timeType: Int, info: CRPSleepInfo) = saveSleep(address, timeType, info)
        })
        connection.setHeartRateChangeListener(object : CRPHeartRateChangeListener {
            override fun onOnceMeasureComplete(heartRate: Int) {
                EventBus.getDefault().post(HeartRateActivity.HeartResult(heartRate))
            }

            // Each reading's date becomes epoch milliseconds, the value saveHistory merges on.
            override fun onHistoryHeartRate(list: List<CRPHistoryHeartRateInfo>) {
                saveHistory("HeartRateHistory_$address", list.map {
                    HistoryHeartRateInfo().apply { date = it.date.time; hr = it.hr }
                }, HistoryHeartRateInfo::class.java) { it.date }
            }
        })
        connection.setBloodPressureChangeListener(object : CRPBloodPressureChangeListener {
            override fun onBloodPressureChange(sbp: Int, dbp: Int) {
                // The reading goes out as text, so 120 and 80 become "120/80".
                EventBus.getDefault().post(BloodPressureActivity.BloodPressureResult("$sbp/$dbp"))
            }

            override fun onHistoryBloodPressure(list: List<CRPHistoryBloodPressureInfo>) {
                saveHistory("BloodPressureHistory_$address", list.map {
                    HistoryBloodPressureInfo().apply { date = it.date.time; sbp = it.sbp; dbp = it.dbp }
                }, HistoryBloodPressureInfo::class.java) { it.date }
            }
        })
        connection.setBloodOxygenChangeListener(object : CRPBloodOxygenChangeListener {
            override fun onBloodOxygenChange(bloodOxygen: Int) {
                EventBus.getDefault().post(Spo2Activity.Spo2Result())
            }

            override fun onHistoryBloodOxygen(list: List<CRPHistoryBloodOxygenInfo>) {
                saveHistory("BloodOxygenHistory_$address", list.map {
                    HistoryBloodOxygenInfo().apply { date = it.date.time; bo = it.bo }
                }, HistoryBloodOxygenInfo::class.java) { it.date }
            }
        })
        // These requests run after every listener is set, so the replies reach the listeners
        // above.
        connection.syncStep()
        connection.syncSleep()
        // Only 1 and 2 are asked for, the two days before today.
        for (timeType in 1..2) {
            connection.syncPastStep(timeType.toByte())
            connection.syncPastSleep(timeType.toByte())
        }
        connection.queryHistoryHeartRate()
        connection.queryHistoryBloodPressure()
        connection.queryHistoryBloodOxygen()
    }

    /** Today's record takes the watch's goal; an older one keeps the goal it had. */
    private fun saveStep(address: String, daysAgo: Int, info: CRPStepInfo, goal: Int) {
        // The record's date is now minus whole DAY steps, and dayOf of it picks the day to merge
        // into.
        val date = System.currentTimeMillis() - daysAgo * DAY
        val list = read("StepHistory_$address", StepInfo::class.java)
        val day = dayOf(date)
        // An existing record for that day is updated in place; otherwise a new one starts with the
        // given goal and is appended.
        val bean = list.find { dayOf(it.date) == day } ?: StepInfo().also {
            it.goalStep = goal
            list.add(it)
        }
        bean.date = date
        bean.steps = info.steps
        // A past day keeps the goal already stored with it.
        if (daysAgo == 0) bean.goalStep = goal
        SpUtil.getInstance().setStringValue("StepHistory_$address", JSONObject.toJSONString(list))
        EventBus.getDefault().post(bean)
    }

    private fun saveSleep(address: String, daysAgo: Int, info: CRPSleepInfo) {
        val bean = SleepInfo()
        bean.date = System.currentTimeMillis() - daysAgo * DAY
        bean.day = dayOf(bean.date)
        bean.totalTime = info.totalTime
        bean.restfulTime = info.restfulTime
        bean.lightTime = info.lightTime
        bean.soberTime = info.soberTime
        bean.details = info.details
        val list = read("SleepHistory_$address", SleepInfo::class.java)
        // A resync of the same day replaces its record instead of adding a second one.
        list.removeAll { it.day == bean.day }
        list.add(bean)
        SpUtil.getInstance().setStringValue("SleepHistory_$address", JSONObject.toJSONString(list))
        EventBus.getDefault().post(bean)
    }

    /** Adds the watch's readings to the kept ones (one per time) and posts the latest. */
    private fun <T> saveHistory(key: String, readings: List<T>, type: Class<T>, date: (T) -> Long) {
        // The early return means the maxByOrNull below always has an element.
        if (readings.isEmpty()) return
        // Keyed by date, so a reading whose timestamp is already kept replaces it: kept 10 and 20
        // with new 20 and 30 gives 10, the new 20 and 30, sorted ascending.
        val kept = read(key, type).associateBy(date).toMutableMap()
        readings.forEach { kept[date(it)] = it }
        val list = kept.values.sortedBy(date)
        SpUtil.getInstance().setStringValue(key, JSONObject.toJSONString(list))
        // Only the newest incoming reading is posted, not the merged list.
        EventBus.getDefault().post(readings.maxByOrNull(date)!!)
    }

    /**
     * Returns a mutable list so callers can add and remove before saving; nothing stored gives an
     * empty one.
     */
    private fun <T> read(key: String, type: Class<T>): MutableList<T> {
        val json = SpUtil.getInstance().getStringValue(key)
        return if (TextUtils.isEmpty(json)) ArrayList() else JSONObject.parseArray(json, type)
    }
}
