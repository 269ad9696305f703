package com.ct.watch.utils

import android.content.Intent
import com.crrepa.ble.conn.CRPBleConnection
import com.crrepa.ble.conn.callback.CRPAlarmCallback
import com.crrepa.ble.conn.listener.CRPBatterySavingChangeListener
import com.ct.bluetooth.application.myApplication
import com.ct.watch.services.WatchService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

const val DAY: Long = 86_400_000L

val sdf = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
val sdfE = SimpleDateFormat("E", Locale.getDefault())
val sdfMD = SimpleDateFormat("MM-dd", Locale.getDefault())
val sdfMDHM = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
val sdfTime = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
val sdfYM = SimpleDateFormat("yyyy-MM", Locale.getDefault())

@get:JvmName("sdfYMD")
val sdfYMD = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

fun getSdfYMD(): SimpleDateFormat = sdfYMD

/**
 * The key of the local day holding time: that day's midnight / DAY + 1, the form in which the sleep
 * screens look up a day the calendar hands them. day * DAY - 1 falls within that day (of 24 hours).
 */
fun dayOf(time: Long): Long {
    val cal = Calendar.getInstance()
    cal.timeInMillis = time
    cal.set(cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DATE], 0, 0, 0)
    cal[Calendar.MILLISECOND] = 0
    return cal.timeInMillis / DAY + 1
}

/** Starts the watch's connection service for this MAC. */
fun bindGatt(mac: String) {
    val context = myApplication.sInstance!!
    val intent = Intent(context, WatchService::class.java)
    intent.putExtra("address", mac)
    intent.putExtra("ACTION", 1)
    context.startService(intent)
}

/** The watch's alarms, to callback.onNewAlarmList. */
fun CRPBleConnection?.queryAllAlarm(callback: CRPAlarmCallback) {
    this?.queryAllNewAlarm(callback)
}

/** The battery-saving switch, to listener.onBatterSaving. */
fun CRPBleConnection?.queryBatterySaving(listener: CRPBatterySavingChangeListener) {
    this?.setBatterySavingListener(listener)
    this?.queryBatterySaving()
}
