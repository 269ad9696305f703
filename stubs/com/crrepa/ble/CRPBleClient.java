// Stand-in for the watch SDK's CRPBleClient (com.crrepa.ble, not served here): scans the stand-in
// watches in range (standin.watch.WatchAir) through the phone's Bluetooth and hands out devices to
// connect to. Every callback runs on the main looper.
package com.crrepa.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.crrepa.ble.conn.CRPBleDevice;
import com.crrepa.ble.scan.bean.CRPScanDevice;
import com.crrepa.ble.scan.callback.CRPScanCallback;

import java.util.ArrayList;
import java.util.List;

import standin.watch.StandInWatch;
import standin.watch.WatchAir;

public class CRPBleClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<CRPScanDevice> results = new ArrayList<>();
    private CRPScanCallback scanCallback;
    private final Runnable scanEnd = () -> {
        CRPScanCallback callback = scanCallback;
        scanCallback = null;
        if (callback != null) callback.onScanComplete(new ArrayList<>(results));
    };

    private CRPBleClient() {
    }

    public static CRPBleClient create(Context context) {
        return new CRPBleClient();
    }

    /**
     * Reports each watch in range to onScanning, then onScanComplete after scanPeriod ms. False
     * (and no scan) while Bluetooth is off or a scan is running.
     */
    public boolean scanDevice(CRPScanCallback callback, long scanPeriod) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (callback == null || scanCallback != null || adapter == null || !adapter.isEnabled()) return false;
        scanCallback = callback;
        results.clear();
        main.post(() -> {
            for (StandInWatch watch : WatchAir.inRange()) {
                if (scanCallback != callback) return;
                CRPScanDevice device = new CRPScanDevice(device(adapter, watch));
                results.add(device);
                callback.onScanning(device);
            }
        });
        main.postDelayed(scanEnd, Math.max(0, scanPeriod));
        return true;
    }

    /** Stops a scan; its callback hears nothing more. */
    public void cancelScan() {
        main.removeCallbacks(scanEnd);
        scanCallback = null;
    }

    public CRPBleDevice getBleDevice(String macAddress) {
        return macAddress == null ? null : new CRPBleDevice(macAddress);
    }

    /**
     * The phone's view of a watch. Android gives a BluetoothDevice its name from the radio; under
     * Robolectric the name is set on the device's shadow (nothing happens on other hosts).
     */
    private static BluetoothDevice device(BluetoothAdapter adapter, StandInWatch watch) {
        BluetoothDevice device = adapter.getRemoteDevice(watch.getMac());
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, watch.getName());
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // not on Robolectric
        }
        return device;
    }
}
