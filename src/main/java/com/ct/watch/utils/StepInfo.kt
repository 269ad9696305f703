package com.ct.watch.utils

/** One day's steps as kept under "StepHistory_<mac>"; date in epoch ms. */
class StepInfo {
    var date: Long = 0
    var steps: Int = 0
    var goalStep: Int = 0
}
