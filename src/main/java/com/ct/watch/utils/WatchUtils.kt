package com.ct.watch.utils

import android.content.Intent
import com.crrepa.ble.conn.CRPBleConnection
import com.crrepa.ble.conn.callback.CRPAlarmCallback
import com.crrepa.ble.conn.listener.CRPBatterySavingChangeListener
import com.ct.bluetooth.application.myApplication
import com.ct.watch.services.WatchService
import java.text.SimpleDateFormat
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

/** Starts the watch's connection service for this MAC. */
fun bindGatt(mac: String) {
    val context = myApplication.sInstance!!
    val intent = Intent(context, WatchService::class.java)
    intent.putExtra("address", mac)
    intent.putExtra("ACTION", 1)
    context.startService(intent)
}

/** The watch's alarms, to cb.onNewAlarmList. */
fun CRPBleConnection?.queryAllAlarm(cb: CRPAlarmCallback) {
    this?.queryAllNewAlarm(cb)
}

/** The battery-saving switch, to l.onBatterSaving. */
fun CRPBleConnection?.queryBatterySaving(l: CRPBatterySavingChangeListener) {
    this?.setBatterySavingListener(l)
    this?.queryBatterySaving()
}
