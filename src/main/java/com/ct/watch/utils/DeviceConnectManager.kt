package com.ct.watch.utils

import com.crrepa.ble.conn.CRPBleConnection
import java.util.concurrent.ConcurrentHashMap

/**
 * The connected watches, keyed by the bare MAC (device_sn without "::26"). WatchService adds a
 * connection when it reports connected and removes it when that same connection drops.
 */
class DeviceConnectManager private constructor() {

    companion object {
        private var sInstance: DeviceConnectManager? = null

        @get:JvmName("instance")
        val instance: DeviceConnectManager
            get() = getInstance()

        @Synchronized
        fun getInstance(): DeviceConnectManager {
            if (sInstance == null) {
                sInstance = DeviceConnectManager()
            }
            return sInstance!!
        }
    }

    private val connections = ConcurrentHashMap<String, CRPBleConnection>()

    operator fun get(address: String?): CRPBleConnection? = address?.let { connections[it] }

    fun list(): Map<String, CRPBleConnection> = HashMap(connections)

    fun add(address: String, connection: CRPBleConnection) {
        connections[address] = connection
    }

    /** A newer connection to the same watch stays. */
    fun remove(address: String, connection: CRPBleConnection) {
        connections.remove(address, connection)
    }
}
