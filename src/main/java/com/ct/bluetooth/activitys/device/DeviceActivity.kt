/*
 * Shows one device's screen with three tabs (headset, location, settings) and drops that device's
 * BLE link when the system reports its ACL link is gone. The tabs are fragments inside
 * R.id.framelayout, created only when first opened. initViewsAndEvents must run first: it decodes
 * homeBean from the "homeBean" JSON extra, registers the disconnect receiver that onDestroy later
 * unregisters, and opens the headset tab. Every tab switch hides all added fragments, swaps the
 * bottom icons, then either adds the chosen fragment on first use or shows it again.
 * SettingFragment reads homeBean from this activity, so homeBean is public state shared with it.
 */
package com.ct.bluetooth.activitys.device

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import com.alibaba.fastjson.JSONObject
import com.clj.fastble.BleManager
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.activitys.device.fragment.HeadSetFragment
import com.ct.bluetooth.activitys.device.fragment.LocationFragment
import com.ct.bluetooth.activitys.device.fragment.SettingFragment
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.utils.DeviceManager
import com.ct.bluetooth.utils.ToastUtil

class DeviceActivity : BaseActivity() {
    /**
     * Tab index in the same 0/1/2 numbering that changeTextColor uses.
     */
    var mCurrentFragment = 0
    /**
     * Each fragment stays null until its tab is first opened. After that, the same instance is
     * reused through hide/show.
     */
    var headSetFragment: HeadSetFragment? = null
    var locationFragment: LocationFragment? = null
    var settingFragment: SettingFragment? = null

    /**
     * Device record decoded in initViewsAndEvents. The disconnect check and SettingFragment both
     * read it.
     */
    var homeBean: HomeBean? = null

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_device
    }

    override fun onDestroy() {
        super.onDestroy()
        // bluetoothReceiver is lateinit, so this relies on initViewsAndEvents having already
        // assigned and registered it.
        unregisterReceiver(bluetoothReceiver)
    }

    private fun log(msg:String){
        Log.d("HeadSetFragment", msg)
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        // The extra holds a HomeBean serialized as a JSON string.
        homeBean = JSONObject.parseObject(intent.getStringExtra("homeBean"),HomeBean::class.java)
        bluetoothReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == BluetoothDevice.ACTION_ACL_DISCONNECTED) {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    // Only the device whose MAC address equals device_sn counts. If homeBean or
                    // device_sn is null the comparison is false, so disconnectBle is never reached
                    // with a null serial.
                    if (device != null && device.address == homeBean?.device_sn) {
                        // 处理蓝牙断开连接的逻辑
                        log("蓝牙断开")
                        disconnectBle()
                    }
                }
            }
        }
        val filter = IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        registerReceiver(bluetoothReceiver, filter)

        // The headset tab is the one shown when the screen opens.
        changetoHeadSetFragment()
    }

    private lateinit var bluetoothReceiver: BroadcastReceiver

    private fun disconnectBle(){
        // device_sn!! throws if homeBean or device_sn is null, which the receiver check rules out.
        // A device missing from DeviceManager's cache is skipped silently, with no toast.
        val device = DeviceManager.getInstance().get(homeBean?.device_sn!!)
        if (device != null) {
            BleManager.getInstance().disconnect(device)
            ToastUtil.show("BLE 连接已断开")
        }
    }

    // 将底部图标重置为未选中状态
    private fun initTextColre() {
        findViewById<ImageView>(R.id.img_1).setImageDrawable(resources.getDrawable(R.mipmap.ic_headset))
        findViewById<ImageView>(R.id.img_3).setImageDrawable(resources.getDrawable(R.mipmap.ic_location))
        findViewById<ImageView>(R.id.img_4).setImageDrawable(resources.getDrawable(R.mipmap.ic_device_setting))
    }

    /**
     * Maps the clicked view's id to a tab: home_rb0 opens headset, home_rb1 opens location,
     * home_rb2 opens settings. Any other id does nothing.
     */
    fun changeFragment(v: View) {
        when (v.id) {
            R.id.home_rb0 -> {
                changetoHeadSetFragment()
            }
            R.id.home_rb1 -> {
                changeLocationFragment()

            }
            R.id.home_rb2 -> {
                changeSettingFragment()

            }
            else -> {
            }
        }
    }

    private fun hideFrag() {
        // Hides in its own transaction, committed before the caller begins its add/show
        // transaction. Commits run in order, so the hide is applied first. Null or not-yet-added
        // fragments are skipped.
        val mFragmentTransaction = supportFragmentManager.beginTransaction()
        if (headSetFragment != null && headSetFragment!!.isAdded) {
            mFragmentTransaction.hide(headSetFragment!!)
        }
        if (locationFragment != null && locationFragment!!.isAdded) {
            mFragmentTransaction.hide(locationFragment!!)
        }

        if (settingFragment != null && settingFragment!!.isAdded) {
            mFragmentTransaction.hide(settingFragment!!)
        }

        mFragmentTransaction.commit()
    }

    fun changetoHeadSetFragment() {
        hideFrag() // 隐藏所有的Fragment
        changeTextColor(0)
        val mFragmentTransaction = supportFragmentManager.beginTransaction()
        // The first visit creates the fragment and adds it to framelayout. Later visits only show
        // the kept instance, so its view state survives tab switches.
        if (headSetFragment == null) {
            headSetFragment = HeadSetFragment()
            mFragmentTransaction.add(R.id.framelayout, headSetFragment!!).commit()
        } else {
            mFragmentTransaction.show(headSetFragment!!).commit()
            mCurrentFragment = 0
        }
    }

    private fun changeLocationFragment() {
        hideFrag() // 隐藏所有的Fragment
        changeTextColor(1)
        val mFragmentTransaction = supportFragmentManager.beginTransaction()
        if (locationFragment == null) {
            locationFragment = LocationFragment()
            mFragmentTransaction.add(R.id.framelayout, locationFragment!!).commit()
        } else {
            mFragmentTransaction.show(locationFragment!!).commit()
            mCurrentFragment = 1
        }
    }

    private fun changeSettingFragment() {
        hideFrag() // 隐藏所有的Fragment
        changeTextColor(2)
        val mFragmentTransaction = supportFragmentManager.beginTransaction()
        if (settingFragment == null) {
            settingFragment = SettingFragment()
            mFragmentTransaction.add(R.id.framelayout, settingFragment!!).commit()
        } else {
            mFragmentTransaction.show(settingFragment!!).commit()
            mCurrentFragment = 2
        }
    }

    /**
     * Resets all three icons first, then sets the selected drawable for the given code. For
     * example, 1 gives img_3 the ic_location_select image. A code outside 0–2 leaves every icon
     * unselected.
     */
    private fun changeTextColor(fragmentCode: Int) {
        initTextColre()
        when (fragmentCode) {
            0 -> {
                findViewById<ImageView>(R.id.img_1).setImageDrawable(resources.getDrawable(R.mipmap.ic_headset_select))
            }
            1 -> {
                findViewById<ImageView>(R.id.img_3).setImageDrawable(resources.getDrawable(R.mipmap.ic_location_select))
            }
            2 -> {
                findViewById<ImageView>(R.id.img_4).setImageDrawable(resources.getDrawable(R.mipmap.ic_device_setting_select))
            }
        }
    }
}
