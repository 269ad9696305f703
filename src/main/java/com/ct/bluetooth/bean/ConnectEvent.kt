/*
 * Carries a device address and connection state; isJump defaults to false.
 */
package com.ct.bluetooth.bean

data class ConnectEvent (
    var address: String,
    var state: Int,
    var isJump:Boolean = false
    )
