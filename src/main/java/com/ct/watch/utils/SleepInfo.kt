package com.ct.watch.utils

import com.crrepa.ble.conn.bean.CRPSleepInfo

/** One night as kept under "SleepHistory_<mac>"; day = dayOf(date). */
class SleepInfo : CRPSleepInfo() {
    var date: Long = 0
    var day: Long = 0
}
