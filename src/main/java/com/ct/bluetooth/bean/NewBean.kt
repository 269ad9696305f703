/*
 * Holds one message record; every field is a String starting as an empty string.
 */
package com.ct.bluetooth.bean

class NewBean {
    var id = ""
    var type = ""
    var image = ""
    var mold = ""
    var user_id = ""
    var title = ""
    var content = ""
    var send = ""
    var createtime = ""
    var updatetime = ""
    var deletetime = ""
    var is_read = ""
}
