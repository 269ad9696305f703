// Stand-in for FastBle's com.clj.fastble.BleManager (FastBle is not served here). It checks the
// phone's Bluetooth through the Android BluetoothAdapter and talks to the stand-in devices in
// standin.ble.StandInAir: scan lists them, connect links to one, notify subscribes to what it
// sends (stopNotify ends that), write hands it the bytes. Every callback runs on the main looper.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import standin.ble.StandInAir;
import standin.ble.StandInHeadset;

/**
 * Links the app to the StandInAir devices, and every callback runs on the main looper. The
 * reconnect count, split size, connect time-out and operate time-out are stored here but nothing
 * reads them, whereas FastBle uses them to retry lost links, split writes and time out connects
 * and operations.
 */
public class BleManager {
    private static final int ERR_BLUETOOTH_OFF = 1, ERR_NOT_IN_RANGE = 2, ERR_NOT_CONNECTED = 3;
    private static final BleManager INSTANCE = new BleManager();

    private Application application;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private int splitWriteNum = 20;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;

    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private Handler scanHandler;
    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Runnable scanEnd = this::finishScan;

    private final Map<String, Connection> connections = new HashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        application = app;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMillis) {
        reConnectCount = count;
        reConnectInterval = intervalMillis;
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        splitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long millis) {
        connectOverTime = millis;
        return this;
    }

    public int getOperateTimeout() {
        return operateTimeout;
    }

    public void setOperateTimeout(int millis) {
        operateTimeout = millis;
    }

    // --- the phone's Bluetooth ---

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** A Bluetooth adapter is there and the system declares Bluetooth LE. */
    public boolean isSupportBle() {
        if (getBluetoothAdapter() == null) return false;
        return application == null
                || application.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @SuppressWarnings("deprecation")
    public void enableBluetooth() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter != null) adapter.enable();
    }

    // --- scanning ---

    public void initScanRule(BleScanRuleConfig config) {
        if (config != null) scanRule = config;
    }

    /**
     * Reports the devices in range that advertise one of the rule's services (all when the rule
     * names none), then onScanFinished once the rule's time-out has passed (at once for 0).
     */
    public void scan(final BleScanCallback callback) {
        if (callback == null) return;
        if (scanCallback != null || !isBlueEnable()) {
            main().post(() -> callback.onScanStarted(false));
            return;
        }
        scanCallback = callback;
        scanResults.clear();
        scanHandler = main();
        scanHandler.post(() -> {
            if (scanCallback != callback) return;
            callback.onScanStarted(true);
            for (StandInHeadset headset : StandInAir.inRange()) {
                if (scanCallback != callback) return;
                if (!matches(headset)) continue;
                BleDevice device = new BleDevice(headset.getMac(), headset.getName());
                scanResults.add(device);
                callback.onScanning(device);
            }
        });
        scanHandler.postDelayed(scanEnd, Math.max(0, scanRule.getScanTimeOut()));
    }

    public void cancelScan() {
        if (scanCallback == null) return;
        scanHandler.removeCallbacks(scanEnd);
        finishScan();
    }

    private boolean matches(StandInHeadset headset) {
        UUID[] wanted = scanRule.getServiceUuids();
        if (wanted == null || wanted.length == 0) return true;
        for (UUID uuid : wanted) if (headset.advertises(uuid)) return true;
        return false;
    }

    private void finishScan() {
        BleScanCallback callback = scanCallback;
        if (callback == null) return;
        scanCallback = null;
        callback.onScanFinished(new ArrayList<>(scanResults));
    }

    // --- connections ---

    /** onStartConnect at once; then onConnectSuccess if a device with that MAC is in range. */
    public void connect(final String mac, final BleGattCallback callback) {
        // A null callback makes this return silently, whereas FastBle's connect throws
        // IllegalArgumentException for a null BleGattCallback.
        if (callback == null || mac == null) return;
        callback.onStartConnect();
        main().post(() -> {
            BleDevice device = new BleDevice(mac.toUpperCase(Locale.ROOT), null);
            if (!isBlueEnable()) {
                callback.onConnectFail(device, new BleException(ERR_BLUETOOTH_OFF, "Bluetooth is off"));
                return;
            }
            StandInHeadset headset = StandInAir.find(mac);
            if (headset == null) {
                callback.onConnectFail(device, new BleException(ERR_NOT_IN_RANGE, "no device " + mac + " in range"));
                return;
            }
            Connection connection = connections.get(key(mac));
            if (connection == null || connection.headset != headset) {
                connection = new Connection(headset, new BleDevice(headset.getMac(), headset.getName()));
                connections.put(key(mac), connection);
                headset.connected(connection);
            }
            connection.gattCallback = callback;
            // The gatt argument is always null here, where FastBle passes the BluetoothGatt of the
            // new link.
            callback.onConnectSuccess(connection.device, null, BluetoothGatt.GATT_SUCCESS);
        });
    }

    public boolean isConnected(String mac) {
        return mac != null && connections.containsKey(key(mac));
    }

    /** The app asks to drop the link: onDisConnected(true, ...) follows. */
    public void disconnect(BleDevice bleDevice) {
        if (bleDevice == null) return;
        final Connection connection = connections.remove(key(bleDevice.getMac()));
        if (connection == null) return;
        connection.headset.disconnected();
        main().post(() -> {
            if (connection.gattCallback != null) {
                connection.gattCallback.onDisConnected(true, connection.device, null, 0);
            }
        });
    }

    /** There is no GATT behind the stand-in devices, so there is none to give. */
    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        // Always null in this stub, unlike FastBle, which gives the connected device's
        // BluetoothGatt and gives null only when the device is not connected.
        return null;
    }

    // --- data ---

    /**
     * Subscribes to what the device sends. One subscription per notify UUID (a new one replaces
     * the old); every subscription of the device gets each notification.
     */
    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, final BleNotifyCallback callback) {
        if (callback == null) return;
        final Connection connection = connectionOf(bleDevice);
        if (connection == null) {
            main().post(() -> callback.onNotifyFailure(notConnected(bleDevice)));
            return;
        }
        // The service UUID is ignored and any notify UUID is accepted here, whereas FastBle looks
        // up the service and characteristic and reports onNotifyFailure when either is missing.
        connection.notifyCallbacks.put(notifyUuid == null ? "" : notifyUuid.toUpperCase(Locale.ROOT), callback);
        main().post(callback::onNotifySuccess);
    }

    /** Ends the subscription to notifyUuid: its callback gets no more notifications. */
    public boolean stopNotify(BleDevice bleDevice, String serviceUuid, String notifyUuid) {
        Connection connection = connectionOf(bleDevice);
        return connection != null
                && connection.notifyCallbacks.remove(notifyUuid == null ? "" : notifyUuid.toUpperCase(Locale.ROOT)) != null;
    }

    /** Hands the bytes to the device in one piece; it answers, if at all, through notify. */
    public void write(final BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data,
                      final BleWriteCallback callback) {
        final byte[] bytes = data == null ? new byte[0] : data.clone();
        main().post(() -> {
            Connection connection = connectionOf(bleDevice);
            if (connection == null) {
                if (callback != null) callback.onWriteFailure(notConnected(bleDevice));
                return;
            }
            // This is always one packet, reported as 1 of 1 with all the bytes, and the service
            // and write UUIDs are ignored. FastBle by default splits data longer than
            // splitWriteNum (20) into packets, reports each one as current of total, and fails
            // when the characteristic is missing.
            if (callback != null) callback.onWriteSuccess(1, 1, bytes);
            connection.headset.receive(bytes);
        });
    }

    private Connection connectionOf(BleDevice bleDevice) {
        return bleDevice == null ? null : connections.get(key(bleDevice.getMac()));
    }

    private static BleException notConnected(BleDevice bleDevice) {
        return new BleException(ERR_NOT_CONNECTED, (bleDevice == null ? "no device" : bleDevice.getMac()) + " is not connected");
    }

    private static String key(String mac) {
        return mac.toUpperCase(Locale.ROOT);
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    /** One link to a stand-in device. */
    private class Connection implements StandInHeadset.Link {
        final StandInHeadset headset;
        final BleDevice device;
        final Map<String, BleNotifyCallback> notifyCallbacks = new LinkedHashMap<>();
        BleGattCallback gattCallback;

        Connection(StandInHeadset headset, BleDevice device) {
            this.headset = headset;
            this.device = device;
        }

        @Override
        public void send(final byte[] data) {
            main().post(() -> {
                if (connections.get(key(device.getMac())) != this) return;
                for (BleNotifyCallback callback : new ArrayList<>(notifyCallbacks.values())) {
                    callback.onCharacteristicChanged(data.clone());
                }
            });
        }

        @Override
        public void drop() {
            if (connections.get(key(device.getMac())) != this) return;
            connections.remove(key(device.getMac()));
            main().post(() -> {
                if (gattCallback != null) gattCallback.onDisConnected(false, device, null, 0);
            });
        }
    }
}
