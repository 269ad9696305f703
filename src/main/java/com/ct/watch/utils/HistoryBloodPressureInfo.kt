package com.ct.watch.utils

/** A blood-pressure reading as kept under "BloodPressureHistory_<mac>"; also posted when it arrives. */
class HistoryBloodPressureInfo {
    var date: Long = 0
    var sbp: Int = 0
    var dbp: Int = 0
}
