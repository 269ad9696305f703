/*
 * Stores gesture settings as integer codes, all 0 except longClickRight at 1.
 */
package com.ct.bluetooth.bean

class GestureBean {
    var doubleClickLeft :Int =0;//左耳双触 0
    var longClickLeft:Int =0; //左耳长按 0
    var doubleClickRight:Int =0 //右耳双触
    var longClickRight = 1; //右耳长按 1
    var threeClick =0
}
