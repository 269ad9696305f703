package com.ct.bluetooth.bean

/**
 * Nine Int fields, one per tap type and action, all defaulting to 0.
 */
class GestureBean2 {
    var doubleClickvoiceup :Int =0;//双触 音量加
    var doubleClickvoicedown :Int =0;//双触 音量减
    var doubleClickmore :Int =0;//双触 更多

     var longClickvocieup:Int =0; //长按 音量加
     var longClickdown:Int =0; //长按 音量减
     var longClickmore:Int =0; //长按 更多

    var threeClickvocieup:Int =0 //三触 音量加
    var threeClickviocedown:Int =0 //三触 音量减
    var threeClickmore:Int =0 //三触 更多
}
