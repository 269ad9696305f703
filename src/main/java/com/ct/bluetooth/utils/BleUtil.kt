/*
 * Sends hex-string commands to a BLE device through the FastBle BleManager and formats integers as
 * hex for building those commands. The write paths either use the fixed service, notify and write
 * UUIDs below, or scan the connected GATT for a notifying and a writable characteristic. In the
 * notify-then-write paths the command is written only after notification is enabled. In those
 * paths the caller's BleWriteCallback also serves as the reply receiver: each notification arrives
 * as onWriteSuccess(0, 0, data), and a notify failure arrives as onWriteFailure. The hex helpers
 * pad and truncate to one or two bytes, and the two-byte form has its bytes swapped.
 */
package com.ct.bluetooth.utils

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil

//串口通用
val UUID_SERVICE = "FAFE0001-0000-0001-8000-000000001AFB"
/**
 * The device pushes replies on UUID_NOTIFY and takes commands on UUID_WRITE, both under
 * UUID_SERVICE.
 */
val UUID_NOTIFY = "FAFE000B-0000-0001-8000-000000001AFB"
val UUID_WRITE = "FAFE000A-0000-0001-8000-000000001AFB"

/**
 * Subscribes the given callback to notifications on UUID_NOTIFY under UUID_SERVICE.
 */
fun notify(bleDevice: BleDevice, cmd: String, callback: BleNotifyCallback) {
    BleManager.getInstance().notify(
            bleDevice,
            UUID_SERVICE,
            UUID_NOTIFY,
            callback
    )
}

/**
 * Enables notifications first and writes cmd only in onNotifySuccess, so the reply characteristic
 * is already subscribed when the command goes out. The write's own outcome is only logged, so the
 * caller hears only replies and a notify failure.
 */
fun write(bleDevice: BleDevice, cmd: String, callback: BleWriteCallback) {
    BleManager.getInstance().notify(
            bleDevice,
            UUID_SERVICE,
            UUID_NOTIFY,
            object : BleNotifyCallback() {
                override fun onNotifySuccess() {
                    Log.i("BleManager", "onNotifySuccess")
                    //写入
                    BleManager.getInstance()
                            .write(
                                    bleDevice,
                                    UUID_SERVICE,
                                    UUID_WRITE,
                                    HexUtil.hexStringToBytes(cmd),
                                    object : BleWriteCallback() {
                                        override fun onWriteSuccess(
                                                current: Int,
                                                total: Int,
                                                justWrite: ByteArray
                                        ) {
                                            Log.i(
                                                    "BleManager",
                                                    "onWriteSuccess, data:" + HexUtil.formatHexString(
                                                            justWrite
                                                    )
                                            )
                                        }

                                        override fun onWriteFailure(exception: BleException) {
                                            Log.i("BleManager", "onWriteFailure, data:$exception")
                                        }
                                    }
                            )
                }

                override fun onNotifyFailure(exception: BleException) {
                    Log.i("BleManager", "onNotifyFaild")
                    // A failed subscription means no command is written, so it is reported to the
                    // caller as a write failure.
                    callback.onWriteFailure(exception)
                }

                override fun onCharacteristicChanged(data: ByteArray) {
                    Log.i("BleManager", "onCharacteristicChanged, data:" + HexUtil.formatHexString(data))
                    // Runs once per notification rather than once per write, and the zero counts
                    // mark this as a reply and not write progress.
                    callback.onWriteSuccess(0, 0, data)
                }
            }
    )
}

/**
 * Writes straight to UUID_WRITE without subscribing, and hands the library's current/total counts,
 * the written bytes and any failure to the caller unchanged.
 */
fun writeOnly(bleDevice: BleDevice, cmd: String, callback: BleWriteCallback) {
    Log.i("BleManager", "写数据--->通知 startNotify,characteristic is empty, mac:" + bleDevice.mac + " " + UUID_SERVICE + "  " + UUID_NOTIFY)
    BleManager.getInstance()
            .write(
                    bleDevice,
                    UUID_SERVICE,
                    UUID_WRITE,
                    HexUtil.hexStringToBytes(cmd),
                    object : BleWriteCallback() {
                        override fun onWriteSuccess(
                                current: Int,
                                total: Int,
                                justWrite: ByteArray
                        ) {
                            Log.i(
                                    "BleManager",
                                    "onWriteSuccess, data:" + HexUtil.formatHexString(
                                            justWrite
                                    )
                            )
                            callback.onWriteSuccess(current, total, justWrite)
                        }

                        override fun onWriteFailure(exception: BleException) {
                            Log.i("BleManager", "onWriteFailure, data:$exception")
                            callback.onWriteFailure(exception)
                        }
                    }
            )
}

//写入数据
fun writeDiscovered(bleDevice: BleDevice, cmd: String, callback: BleWriteCallback) {
    // The notify target is found by scanning the GATT, not by fixed UUIDs. If none is found the
    // method returns without calling the callback.
    val notifyCharacteristic = getNotifyCharacteristic(bleDevice)
    if (notifyCharacteristic == null) {
        Log.i("BleManager", "startNotify,characteristic is empty, mac:" + bleDevice.mac)
        return
    }
    Log.i("BleManager", "写数据--->通知 startNotify,characteristic is empty, mac:" + bleDevice.mac + " " + notifyCharacteristic.service.uuid + "  " + notifyCharacteristic.uuid)

    BleManager.getInstance()
            .notify(
                    bleDevice,
                    notifyCharacteristic.service.uuid.toString(),
                    notifyCharacteristic.uuid.toString(),
                    object : BleNotifyCallback() {
                        override fun onNotifySuccess() {
                            Log.i("BleManager", "onNotifySuccess")
                            //写入
                            innerWrite(bleDevice, cmd, object : BleWriteCallback() {
                                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                                    Log.i("BleManager", "onWriteSuccess, data:" + HexUtil.formatHexString(justWrite))
                                }

                                override fun onWriteFailure(exception: BleException) {
                                    Log.i("BleManager", "onWriteFailure, data:" + exception)
                                }
                            })
                        }

                        override fun onNotifyFailure(exception: BleException) {
                            Log.i("BleManager", "onNotifyFaild")
                            callback.onWriteFailure(exception)
                        }

                        override fun onCharacteristicChanged(data: ByteArray) {
                            Log.i("BleManager", "onCharacteristicChanged, data:" + HexUtil.formatHexString(data))
                            // Replies reach the caller in the same form as in write above.
                            callback.onWriteSuccess(0, 0, data)
                        }
                    }
            )
}

/**
 * Writes cmd to the first writable characteristic found. If there is none it logs and returns, and
 * bleWriteCallback is never called.
 */
private fun innerWrite(bleDevice: BleDevice, cmd: String, bleWriteCallback: BleWriteCallback) {
    val characteristic = getCharacteristic(bleDevice)
    if (characteristic == null) {
        Log.i("BleManager", "write,characteristic is empty, mac:" + bleDevice.mac)
        return
    }
    Log.i("BleManager", "写数据--->写 write,characteristic:" + characteristic.service.uuid + "  " + characteristic.uuid + "  cmd:" + cmd)
    BleManager.getInstance()
            .write(
                    bleDevice,
                    characteristic.service.uuid.toString(),
                    characteristic.uuid.toString(),
                    HexUtil.hexStringToBytes(cmd),
                    bleWriteCallback
            )
}

/**
 * 获取主动写的协议provider
 */
fun getCharacteristic(bleDevice: BleDevice): BluetoothGattCharacteristic? {
    // Walks services and their characteristics in GATT order and returns the first one whose
    // properties include PROPERTY_WRITE, or null if none has it.
    val gatt = BleManager.getInstance().getBluetoothGatt(bleDevice)
    for (service in gatt.services) {
        for (characteristic in service.characteristics) {
            var permissionCount = 0
            val charaProp = characteristic.properties
            // In Kotlin the infix `and` binds tighter than `>`, so this tests the masked bit and
            // not the result of a comparison.
            if (charaProp and BluetoothGattCharacteristic.PROPERTY_READ > 0) {
                permissionCount++
            }
            if (charaProp and BluetoothGattCharacteristic.PROPERTY_WRITE > 0) {
                return characteristic
            }
            if (charaProp and BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0) {
                permissionCount++
            }
            if (permissionCount == 3) {
                return characteristic
            }
        }
    }
    return null
}

/**
 * 获取监听通知的协议provider
 */
fun getNotifyCharacteristic(bleDevice: BleDevice): BluetoothGattCharacteristic? {
    // Walks services in GATT order and returns the first characteristic that has PROPERTY_NOTIFY,
    // or null if none has it.
    val gatt = BleManager.getInstance().getBluetoothGatt(bleDevice)
    for (service in gatt.services) {
        for (characteristic in service.characteristics) {
            var permissionCount = 0
            val charaProp = characteristic.properties
            if (charaProp and BluetoothGattCharacteristic.PROPERTY_READ > 0) {
                permissionCount++
            }
            if (charaProp and BluetoothGattCharacteristic.PROPERTY_WRITE > 0) {
                permissionCount++
            }
            if (charaProp and BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0) {
                return characteristic
            }
            if (permissionCount == 3) {
                return characteristic
            }
        }
    }
    return null
}

fun toHex(value: Int): String {
    // Pads to at least two hex digits and keeps the last two, e.g. 10 gives "a", then "00a", then
    // "0a". 300 gives "12c" and is cut to "2c". A negative value keeps its sign, e.g. -1 gives
    // "-1".
    var hex = value.toString(16)
    hex = "00$hex"
    hex = hex.substring(hex.length - 2)
    return hex
}

// 取两字节十六进制并交换高低字节
fun toHex2Byte(value: Int): String {
    // Pads to four digits and swaps the two bytes so the low byte comes first, e.g. 0x1234 gives
    // "1234" and returns "3412". 10 gives "000a" and returns "0a00".
    var hex = value.toString(16)
    hex = "0000$hex"
    hex = hex.substring(hex.length - 4)
    return hex.substring(2) + hex.substring(0, 2)
}

/**
 * The extension compiles to a static toHex(int) with the same JVM signature as the top-level
 * function, so it needs a distinct JVM name.
 */
@JvmName("intToHex")
fun Int.toHex() = toHex(this)

@JvmName("intToHex2Byte")
fun Int.toHex2Byte() = toHex2Byte(this)

/**
 * Needs a distinct JVM name for the same clash with write(BleDevice, String, BleWriteCallback).
 * Inside, the three-argument call resolves to the top-level write, not to this extension.
 */
@JvmName("deviceWrite")
fun BleDevice.write(cmd: String, callback: BleWriteCallback) = write(this, cmd, callback)
