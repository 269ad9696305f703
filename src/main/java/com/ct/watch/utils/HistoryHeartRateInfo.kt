package com.ct.watch.utils

/** A heart-rate reading as kept under "HeartRateHistory_<mac>"; also posted when it arrives. */
class HistoryHeartRateInfo {
    var date: Long = 0
    var hr: Int = 0
}
