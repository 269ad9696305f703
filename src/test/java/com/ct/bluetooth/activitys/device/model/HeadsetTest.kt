package com.ct.bluetooth.activitys.device.model

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.content.pm.PackageManager
import com.alibaba.fastjson.JSONObject
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.ct.bluetooth.AppTest
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.fragments.Fragment1
import com.ct.bluetooth.utils.DeviceManager
import org.greenrobot.eventbus.EventBus
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ble.StandInAir
import standin.ble.StandInHeadset

/** A headset in range and connected the way Fragment1 connects bound devices. */
abstract class HeadsetTest : AppTest() {
    val headset = StandInHeadset("Headset Pro", "AA:BB:CC:DD:EE:01")
    /**
     * homeBean carries the headset's MAC as device_sn, the key connect() registers the device
     * under.
     */
    val homeBean = HomeBean().apply { id = "7"; device_sn = headset.mac; device_name = headset.name }

    @Before
    fun connectHeadset() {
        StandInAir.clear()
        DeviceManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        StandInAir.add(headset)
        connect()
    }

    fun connect() {
        val sn = homeBean.device_sn
        BleManager.getInstance().connect(sn, object : BleGattCallback() {
            override fun onStartConnect() {}
            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {}
            // On success the device is registered under its MAC and the connect event is posted.
            // The waitUntil below watches for that registration.
            override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt?, status: Int) {
                DeviceManager.getInstance().add(sn, bleDevice)
                EventBus.getDefault().post(Fragment1.DeviceConnectEvent(bleDevice))
            }
            // On disconnect the entry is removed and the disconnect event posted. The denoise test
            // relies on this when it takes the headset out of range.
            override fun onDisConnected(active: Boolean, device: BleDevice, gatt: BluetoothGatt?, status: Int) {
                DeviceManager.getInstance().remove(sn)
                EventBus.getDefault().post(Fragment1.DeviceDisconnectEvent(device))
            }
        })
        // connect() returns only once the device is registered, so callers may use it right away.
        waitUntil("the headset to connect") { DeviceManager.getInstance().get(sn) != null }
    }

    /** The screen's intent with the homeBean extra, as HeadSetFragment starts it. */
    fun intent(cls: Class<*>): Intent =
        Intent(RuntimeEnvironment.getApplication(), cls).putExtra("homeBean", JSONObject.toJSONString(homeBean))

    fun <T : Activity> screen(cls: Class<T>): T = start(cls, intent(cls))

    /** The result an activity finished with, handed back to the screen that started it. */
    fun Activity.returnTo(caller: Activity, request: Intent) {
        // Hands this activity's result code and data to the caller as the answer to request. It
        // then idles, so the caller's handling has run before the next assert.
        shadowOf(caller).receiveResult(request, shadowOf(this).resultCode, shadowOf(this).resultIntent)
        idle()
    }
}
