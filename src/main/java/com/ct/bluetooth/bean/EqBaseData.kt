package com.ct.bluetooth.bean

/**
 * As a data class, two bands with equal fields compare equal.
 */
data class EqBaseData(
    var freq: Int,
    var gain: Int,
    var qValue: Float,
    var filter: Int,//1: lowpass 低通, 2: bandpass 带通, 3: highpass 高通, 4: lowshelf 低阶, 5: highshelf高阶, 6: notch,             9: loadow[3]
    var cmdStr: String = ""//命令值
)
