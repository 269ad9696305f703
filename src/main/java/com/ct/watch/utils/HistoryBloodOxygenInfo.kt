package com.ct.watch.utils

/** An SpO2 reading as kept under "BloodOxygenHistory_<mac>"; also posted when it arrives. */
class HistoryBloodOxygenInfo {
    var date: Long = 0
    var bo: Int = 0
}
