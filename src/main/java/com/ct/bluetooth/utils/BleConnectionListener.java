/*
 * Callback contract for BLE connection outcomes: success, failure with its exception, and
 * disconnection, each given the affected device.
 */
package com.ct.bluetooth.utils;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

public interface BleConnectionListener {
    void onConnectionSuccess(BleDevice bleDevice);
    void onConnectionFailure(BleDevice bleDevice, BleException exception);
    void onDisconnected(BleDevice bleDevice);
}
