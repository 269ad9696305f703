/*
 * Process-wide registry of BleDevice objects keyed by caller-chosen strings, reached through a
 * lazily created singleton. Callers add, remove and fetch by key, or search by the Bluetooth
 * address of the wrapped device.
 */
package com.ct.bluetooth.utils

import com.clj.fastble.data.BleDevice

class DeviceManager private constructor() {
    private val devices: MutableMap<String, BleDevice> = mutableMapOf()

    // 添加设备
    fun add(key: String, value: BleDevice) {
        // An existing entry with the same key is replaced.
        devices[key] = value
    }
    fun remove(key: String) {
        devices.remove(key)
    }
    // 获取设备
    fun get(key: String): BleDevice? {
        return devices[key]
    }

    fun getDevice(deviceSn: String): Any {
        // Scans every value for a device address equal to deviceSn; first() throws
        // NoSuchElementException when none matches.
        return devices.filter { it.value.device.address == deviceSn }.values.first()
    }

    companion object {
        private const val TAG = "DeviceManager"
        private var instance: DeviceManager? = null

        /**
         * The instance is created once, inside a lock on the class, and the null check is repeated
         * inside the lock.
         */
        fun getInstance(): DeviceManager {
            if (instance == null) {
                synchronized(DeviceManager::class.java) {
                    if (instance == null) {
                        instance = DeviceManager()
                    }
                }
            }
            return instance!!
        }
    }
}
