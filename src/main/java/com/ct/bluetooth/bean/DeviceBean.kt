/*
 * Holds one device entry with string fields defaulting to empty; type starts at -1, outside the
 * coded range 0–5, until set, and isSel starts false.
 */
package com.ct.bluetooth.bean

class DeviceBean {
    var type: Int=-1;///0定制//1补片 //2耳机设备//3tws//4助听器//5girl
    var parentId: String="";
    var parentName: String="";
    var id: String="";
    var title: String="";
    var title_en: String="";
    var weigh: String="";
    var createtime: String="";
    var updatetime: String="";
    var deletetime: String="";
    var child: String="";
    var video: String="";
    var image: String="";
    var isSel = false;
}
