// Stand-in for FastBle's com.clj.fastble.data.BleDevice (FastBle is not served here): a device
// found by a scan or connected by MAC, with the Android BluetoothDevice for its address.
package com.clj.fastble.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final String mac;
    private final String name;
    private BluetoothDevice device;

    public BleDevice(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    /** The platform's device for this address, or null on a phone without Bluetooth. */
    public BluetoothDevice getDevice() {
        if (device == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) device = adapter.getRemoteDevice(mac);
        }
        return device;
    }

    @Override
    public String toString() {
        return "BleDevice[" + name + " " + mac + "]";
    }
}
