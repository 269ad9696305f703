package com.ct.bluetooth.bean

import com.alibaba.fastjson.annotation.JSONField

class HomeBean {
    var id = ""
    var device_id = ""
    var device_sn = ""
    var lat = ""
    var lon = ""
    var device_mac = ""
    var device_name = ""
    var user_id = ""
    @set:JSONField(deserialize = false)
    var is_examine = 0
    var image = ""
    var overdue = ""
    var be_overdue = ""
    var content = ""
    var createtime = ""
    var updatetime = ""
    var deletetime = ""
    var title = ""
    var img = ""
    var address = ""
    var devicetype = ""
    var is_sel = false

    /**
     * Bound to the JSON key is_examine, so this holds that value as text. The Int is_examine is
     * kept out of parsing, so that only this property claims the key.
     */
    @JSONField(name = "is_examine")
    var examine = ""
}
