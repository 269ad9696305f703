/*
 * Lists nearby watches found over Bluetooth, connects to a tapped one through WatchService,
 * registers it with the server and then opens WatchActivity for it. Startup registers for
 * EventBus, builds the list and, once permissions are checked, runs a 10-second scan whose
 * callback fills the adapter. A tap starts the service with the device address. A ConnectEvent
 * posted on EventBus then comes back through updateConnectState, which chains deviceAdd and then
 * jump, each waiting on the previous HTTP success. The adapter's data is shared state: the connect
 * handler looks up the tapped device's name there by address.
 */
package com.ct.watch.activitys

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.clj.fastble.BleManager
import com.crrepa.ble.conn.listener.CRPBleConnectionStateListener
import com.crrepa.ble.scan.bean.CRPScanDevice
import com.crrepa.ble.scan.callback.CRPScanCallback
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.application.myApplication
import com.ct.bluetooth.bean.ConnectEvent
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.utils.ToastUtil
import com.ct.watch.services.WatchService
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.fingerth.supdialogutils.SYSDiaLogUtils

import kotlinx.android.synthetic.main.activity_home_near.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.EasyPermissions

class ScanActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Backs the device list; it is set up in initRcDevicelist before any scan starts, since the
     * scan callback writes into it.
     */
    lateinit var mNearAdapter: ScanListAdapter
    /**
     * Permissions checked before scanning; location is part of the set because Android needs it to
     * return BLE scan results.
     */
    var permsList = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH)

    override fun getContentViewLayoutID(): Int = R.layout.activity_home_near
    /**
     * Registers for EventBus only when not already registered, since a second register call on the
     * same subscriber throws. The list is built before scanning so the scan callback has an
     * adapter to fill.
     */
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        titleView.text = getString(R.string.found_device)
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        initRcDevicelist()
        if (isHavaPermissions()) {
            openBluetooth()
        }
    }

    /**
     * Returns the current grant state and, when anything is missing, also fires the system request
     * with code 220; the user's answer arrives later through onPermissionsGranted or
     * onPermissionsDenied, not through this return value.
     */
    private fun isHavaPermissions(): Boolean {
        val hasPermissions = EasyPermissions.hasPermissions(this, *permsList)
        if (!hasPermissions) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_required), 220, *permsList)
        }
        return hasPermissions
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the system result to EasyPermissions, which dispatches it to the two callbacks
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // A denial still goes on to openBluetooth, just as a grant does; neither callback checks
        // requestCode.
        openBluetooth()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        openBluetooth()
    }

    companion object {
        /**
         * With a null context nothing is started.
         */
        fun forward(context: Context?) {
            context?.startActivity(Intent(context, ScanActivity::class.java))
        }
    }

    private fun initRcDevicelist() {
        mNearAdapter = ScanListAdapter(ArrayList())
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rc_devicelist.layoutManager = layoutManager
        rc_devicelist.adapter = mNearAdapter
        // A tap shows a progress dialog and asks WatchService to connect; the dialog stays up
        // until updateConnectState receives a ConnectEvent. The address, isJump and ACTION extras
        // go to the service, and only an event with isJump set later leads on to registration.
        mNearAdapter.setOnItemClickListener { adapter, view, position ->
            var item = mNearAdapter.getItem(position)
            //开始连接
            SYSDiaLogUtils.showProgressDialog(this@ScanActivity, SYSDiaLogUtils.SYSDiaLogType.IosType, getString(R.string.loading), false, null)
            val intent = Intent(this@ScanActivity, WatchService::class.java)
            intent.putExtra("address", item?.address)
            intent.putExtra("isJump",true)
            intent.putExtra("ACTION", 1)
            startService(intent)
        }
    }

    /*添加当前设备到服务器*/
    private fun deviceAdd(device_sn: String, device_name: String) {
        // Sends device_sn and device_name as JSON; only the success callback goes on to jump with
        // the same serial, so on failure no navigation happens.
        val map = HashMap<Any, Any>()
        map["device_sn"] = device_sn
        map["device_name"] = device_name
        HttpClient.getInstance()
                .postUpJson(HttpUrl.deviceadd, map, "deviceadd")
                .execute(object : HttpCallback(this@ScanActivity) {
                    override fun onSuccess(code: Int, msg: String, data: String) {
                        jump(device_sn)
                    }
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateConnectState(connectEvent: ConnectEvent) {
        // The dialog is dismissed for every event, connected or not, so a failed connection also
        // ends the wait.
        SYSDiaLogUtils.dismissProgress()
        // Only a connected state with isJump set goes on; the device is matched by address in the
        // scanned list to pick up its name, and the loop stops at the first match.
        if (connectEvent.state == CRPBleConnectionStateListener.STATE_CONNECTED && connectEvent.isJump) {
            if (mNearAdapter.data.isNotEmpty()){
                for (device in mNearAdapter.data) {
                            if (device.address==connectEvent.address){
                                // Example: address AA:BB:CC:DD:EE:FF becomes serial
                                // AA:BB:CC:DD:EE:FF::26; deviceAdd and jump both receive this
                                // exact string, so the home lookup can find the entry.
                                var device_sn=device.address+"::26"
                                var device_name=device.name
                                deviceAdd(device_sn,device_name)
                                break
                            }
                }
            }
        }
    }

    /**
     * Fetches the home list with type 1 and opens WatchActivity for the entry whose device_sn
     * equals the serial just registered, passing it as a JSON string, then closes this screen. If
     * no entry matches, nothing happens and the screen stays open.
     */
    fun jump(device_sn: String) {
        //刷新home数据信息，再进入connect页面
        val maps = HashMap<Any, Any>()
        maps["type"] = 1
        HttpClient.getInstance()
                .postUpJson(HttpUrl.home, maps, "home")
                .execute(object : HttpCallback(this@ScanActivity, false) {
                    override fun onSuccess(code: Int, msg: String, data: String) {
                        val jsonList = JSON.parseArray(data, HomeBean::class.java)
                        if (jsonList.isNotEmpty()) {
                            for (homeBean in jsonList) {
                                if (homeBean.device_sn == device_sn) {
                                    val intent = Intent(this@ScanActivity, WatchActivity::class.java)
                                    intent.putExtra("homeBean", JSONObject.toJSONString(homeBean))
                                    startActivity(intent)
                                    finish()
                                    ToastUtil.show(getString(R.string.connect_success))
                                    break
                                }
                            }
                        }
                    }
                })

    }

    /**
     * Scans only when BLE is supported and the adapter is already on; otherwise it requests that
     * Bluetooth be enabled and returns without scanning.
     */
    private fun openBluetooth() {
        //检测蓝牙是否打开
        if(BleManager.getInstance().isSupportBle){
            if (BleManager.getInstance().isBlueEnable){
              //搜索设备
                findBluetoothDevice()
            }else{
               //打开蓝牙
                BleManager.getInstance().enableBluetooth()
            }
        }
    }
    /*搜索热点设备*/
    private fun findBluetoothDevice() {
        // Shows the searching state before the scan starts; 10000 ms is the scan length, after
        // which onScanComplete decides the final empty state. If the client is null, no scan runs
        // and the searching text stays.
        tv_empty.visibility = View.VISIBLE
        tv_empty.setCompoundDrawables(null, changeBtnTop(R.mipmap.ic_finding), null, null)
        tv_empty.text = getString(R.string.searching_near)
        myApplication.getBleClient()?.scanDevice(mScanCallback,10000)
    }
    private val mScanCallback = object : CRPScanCallback {
        override fun onScanning(bleDevice: CRPScanDevice?) {
            // Only named devices whose name contains a fixed marker are listed; the first match
            // hides the empty view and shows the list.
            if (!TextUtils.isEmpty(bleDevice!!.device.name)) {
                var deviceName = bleDevice.device.name
                if (deviceName.contains("AWEI")) {
                    mNearAdapter.addData(bleDevice.device!!)
                    tv_empty.visibility = View.GONE
                    rc_devicelist.visibility = View.VISIBLE
                }
            }

        }

        // scanResultList is not used; the empty state depends only on what onScanning added to the
        // adapter.
        override fun onScanComplete(scanResultList: MutableList<CRPScanDevice>?) {
            if (mNearAdapter.data.isEmpty()) {
                tv_empty.visibility = View.VISIBLE
                tv_empty.setCompoundDrawables(null, changeBtnTop(R.mipmap.ic_near_search), null, null)
                tv_empty.text = getString(R.string.no_nearby_devices)
            }
        }
    }
    private fun changeBtnTop(rid: Int): Drawable {
        // Bounds are set from the drawable's minimum size because setCompoundDrawables draws
        // nothing for a drawable without bounds.
        val drawable = resources.getDrawable(rid)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        return drawable
    }

    override fun onDestroy() {
        // Unregisters so no ConnectEvent reaches a destroyed activity, and cancels any scan still
        // running so its callback no longer updates these views.
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        myApplication.getBleClient()?.cancelScan()
    }
}
