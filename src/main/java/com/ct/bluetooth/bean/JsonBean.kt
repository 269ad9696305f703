package com.ct.bluetooth.bean

/**
 * The envelope of every API reply; "data" arrives as its JSON text.
 */
class JsonBean {
    var code: Int = 0
    var msg: String = ""
    var data: String? = null
}
