/*
 * Singleton wrapper around the default Bluetooth adapter that checks and starts bonding, runs
 * discovery and connects a device's A2DP and headset profiles. init must run first: it registers
 * the broadcast receiver and requests both profile proxies, which arrive later through the two
 * service listeners and are stored in fields that connect reads. Discovery results pass from the
 * receiver through dealDeviceDiscovery to notifyDeviceDiscovery, which calls onDiscovery on each
 * registered IBluetoothEventListener.
 */
package com.ct.bluetooth.utils;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class BluetoothManager {
    private static final int DEFAULT_VALUE_BLUETOOTH = 1_000;
    private static final String TAG = BluetoothManager.class.getSimpleName() + "123";

    /**
     * A HashSet keeps one entry per equal listener, so adding the same listener twice still
     * notifies it once, and the notification order is unspecified.
     */
    private static final Set<IBluetoothEventListener> bluetoothEventListeners = new HashSet<>();

    /**
     * Taken from the default adapter when the singleton is built on the first getInstance call;
     * startDiscovery, cancelDiscovery and getBondedDevice all go through it.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
    private BluetoothReceiver bluetoothReceiver = new BluetoothReceiver();

    /**
     * Set by the service listeners below once the system delivers a proxy, and reset to null when
     * that service disconnects; while null, connect skips that profile.
     */
    private BluetoothA2dp bluetoothA2dp;
    private BluetoothHeadset bluetoothHeadset;

    private boolean scanning;
    /**
     * new Handler() binds to the Looper of the thread that builds the singleton, so the first
     * getInstance call must come from a thread that has a Looper, such as the main thread.
     */
    private final Handler handler = new Handler();

    private static final long SCAN_PERIOD = 20000;

    private BluetoothManager() {

    }

    /**
     * Only BOND_BONDED counts; a null device or one still BOND_BONDING gives false.
     */
    public boolean isBond(BluetoothDevice device){
        if (device==null){
            return false;
        }
        return device.getBondState()==BluetoothDevice.BOND_BONDED;
    }

    /**
     * createBond only starts pairing and returns false when it cannot start; the final result
     * arrives later as an ACTION_BOND_STATE_CHANGED broadcast.
     */
    public boolean bondDevice(BluetoothDevice device){
        if (device==null){
            return false;
        }
        return device.createBond();
    }

    /**
     * Holder idiom: the JVM initializes this class, and so builds the one instance, on the first
     * getInstance call, lazily and without explicit locking.
     */
    private static final class SingleTon {
        public static final BluetoothManager instance = new BluetoothManager();
    }

    public static BluetoothManager getInstance() {
        return SingleTon.instance;
    }

    /**
     * Call once before discovery or connect. The profile proxies come back asynchronously, so a
     * connect call made right after init may still find them null and connect neither profile.
     */
    public void init(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(bluetoothReceiver, intentFilter);

        getA2dpProfileProxy(context, a2dpServiceListener);
        getHfpProfileProxy(context, hfpServiceListener);
    }

    /**
     * Receives the proxy requested for BluetoothProfile.A2DP, so it is cast to BluetoothA2dp and
     * kept for connect.
     */
    private final BluetoothProfile.ServiceListener a2dpServiceListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            bluetoothA2dp = (BluetoothA2dp) proxy;
        }

        @Override
        public void onServiceDisconnected(int profile) {
            bluetoothA2dp = null;
        }
    };
    private final BluetoothProfile.ServiceListener hfpServiceListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            bluetoothHeadset = (BluetoothHeadset) proxy;
        }

        @Override
        public void onServiceDisconnected(int profile) {
            bluetoothHeadset = null;
        }
    };

    /**
     * The return value only says whether the request was accepted; the proxy itself arrives later
     * on the listener.
     */
    public boolean getA2dpProfileProxy(Context context, BluetoothProfile.ServiceListener listener) {
        return BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, listener, BluetoothProfile.A2DP);
    }

    public boolean getHfpProfileProxy(Context context, BluetoothProfile.ServiceListener listener) {
        return BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, listener, BluetoothProfile.HEADSET);
    }

    // Uses the hidden BluetoothHeadset.connect(BluetoothDevice) via reflection.
    public boolean connectHfp(BluetoothHeadset bluetoothHeadset, BluetoothDevice bluetoothDevice) {
        // Stays false when the hidden method is absent, inaccessible or throws, since those
        // exceptions are only printed.
        boolean result = false;
        // A proxy not yet connected, or disconnected since, is null: nothing to connect through.
        if (bluetoothHeadset == null) {
            return false;
        }
        try {
            Method method = BluetoothHeadset.class.getDeclaredMethod("connect", BluetoothDevice.class);
            method.setAccessible(true);
            result = (boolean) method.invoke(bluetoothHeadset, bluetoothDevice);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Uses the hidden BluetoothA2dp.connect(BluetoothDevice) via reflection.
    public boolean connectA2dp(BluetoothA2dp bluetoothA2dp, BluetoothDevice bluetoothDevice) {
        boolean result = false;
        if (bluetoothA2dp == null) {
            return false;
        }
        try {
            Method method = BluetoothA2dp.class.getDeclaredMethod("connect", BluetoothDevice.class);
            method.setAccessible(true);
            result = (boolean) method.invoke(bluetoothA2dp, bluetoothDevice);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Tries A2DP first, then the headset profile, with the stored proxies; both boolean results
     * are dropped, so the caller learns nothing of success here.
     */
    public void connect(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return;
        }
        connectA2dp(bluetoothA2dp, bluetoothDevice);
        connectHfp(bluetoothHeadset, bluetoothDevice);
    }

    /**
     * Of the actions registered in init, only ACTION_FOUND is acted on: the found device is read
     * from EXTRA_DEVICE and passed to the listeners.
     */
    private void dealDeviceDiscovery(Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            notifyDeviceDiscovery(bluetoothDevice);
        }

    }

    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dealDeviceDiscovery(intent);
        }
    }

    /**
     * Does nothing while the adapter is off; found devices reach listeners only if init has
     * registered the receiver.
     */
    public void startDiscovery(){
        if (!bluetoothAdapter.isEnabled()){
            return;
        }
        bluetoothAdapter.startDiscovery();
    }

    public void cancelDiscovery(){
        if (!bluetoothAdapter.isEnabled()){
            return;
        }
        bluetoothAdapter.cancelDiscovery();
    }

    /**
     * Null is ignored. The set is a plain static HashSet, so adding or removing a listener from
     * inside a callback while it is being iterated would throw ConcurrentModificationException.
     */
    public void addBluetoothEventListener(IBluetoothEventListener bluetoothEventListener){
        if (bluetoothEventListener==null){
            return;
        }
        bluetoothEventListeners.add(bluetoothEventListener);
    }

    public void removeBluetoothEventListener(IBluetoothEventListener bluetoothEventListener){
        if (bluetoothEventListener==null){
            return;
        }
        bluetoothEventListeners.remove(bluetoothEventListener);
    }

    public Set<BluetoothDevice> getBondedDevice(){
        return bluetoothAdapter.getBondedDevices();
    }
    /**
     * An abstract class with empty bodies, so a listener overrides only the callbacks it needs and
     * the rest do nothing.
     */
    public static abstract class IBluetoothEventListener{
        public void onBondChange(BluetoothDevice bluetoothDevice,int bondState){

        }
        public void onConnectionChange(BluetoothDevice bluetoothDevice,int status){

        }
        public void onDiscovery(BluetoothDevice bluetoothDevice){

        }
        public void onA2dpStateChange(BluetoothDevice bluetoothDevice,int state){

        }
    }

    /**
     * Runs on the thread that calls onReceive, which is the main thread for a receiver registered
     * without a Handler; a listener that throws stops the ones after it from being called.
     */
    private void notifyDeviceDiscovery(BluetoothDevice bluetoothDevice){
        for (IBluetoothEventListener bluetoothEventListener : bluetoothEventListeners) {
            bluetoothEventListener.onDiscovery(bluetoothDevice);
        }
    }

    private void notifyConnectionChange(BluetoothDevice bluetoothDevice ,int connectionState){
        for (IBluetoothEventListener bluetoothEventListener : bluetoothEventListeners) {
            bluetoothEventListener.onConnectionChange(bluetoothDevice, connectionState);
        }
    }

    private void notifyBondChange(BluetoothDevice bluetoothDevice ,int bondState){
        for (IBluetoothEventListener bluetoothEventListener : bluetoothEventListeners) {
            bluetoothEventListener.onBondChange(bluetoothDevice, bondState);
        }
    }

    private void notifyA2dpStateChange(BluetoothDevice bluetoothDevice ,int state){
        for (IBluetoothEventListener bluetoothEventListener : bluetoothEventListeners) {
            bluetoothEventListener.onA2dpStateChange(bluetoothDevice, state);
        }
    }
}
