/*
 * Holds one record as mutable String fields, each starting as an empty string, so any field that
 * is never assigned reads as empty text.
 */
package com.ct.bluetooth.bean

class GuaranteeBean {
    var id = ""
    var user_device_id = ""
    var device_id = ""
    var user_id = ""
    var examine = ""
    var ask = ""
    var answer = ""
    var images = ""
    var address_id = ""
    var name = ""
    var phone = ""
    var address = ""
    var logistics = ""
    var order_no = ""
    var createtime = ""
    var updatetime = ""
    var deletetime = ""
    var title = ""
    var image = ""
    var devicetype = ""
    var device_sn = ""
    var overdue = ""
}
