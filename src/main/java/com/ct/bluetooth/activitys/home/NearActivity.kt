/*
 * Scans for nearby BLE devices that advertise one fixed service UUID and lists them; tapping a row
 * asks the user to confirm, registers the device with the server, then opens the system Bluetooth
 * settings. Control starts in initViewsAndEvents, which builds the list adapter and then either
 * starts Bluetooth right away or waits for the permission callbacks to do it. openBluetooth leads
 * to findBluetoothDevice, whose scan callback fills mNearAdapter and switches between the
 * empty-state text and the list. The adapter must exist before any scan starts, and onDestroy
 * cancels the scan.
 */
package com.ct.bluetooth.activitys.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocation
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.scan.BleScanRuleConfig
import com.ct.blue.utils.L
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.adapters.NearAdapter
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import java.util.UUID
import kotlinx.android.synthetic.main.activity_home_near.*
import kotlinx.android.synthetic.main.dialog_headset_link.view.*
import pub.devrel.easypermissions.EasyPermissions

class NearActivity : BaseActivity(),EasyPermissions.PermissionCallbacks {
    /**
     * Assigned in initRcDevicelist, which runs before any scan can start; the scan callback reads
     * it, so reaching it earlier would throw.
     */
    lateinit var mNearAdapter: NearAdapter


    private val sppUuid = "FAFE0001-0000-0001-8000-000000001AFB"

    /**
     * Passed to the scan rule as a service filter, so only devices advertising this UUID are
     * reported.
     */
    private val uuid = arrayOf(UUID.fromString(sppUuid))

    companion object {
        // A null context makes this a no-op; the Intent is built either way.
        fun forward(context: Context?) {
            val intent = Intent(context, NearActivity::class.java)
            context?.let {
                context.startActivity(intent)
            }

        }
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        titleView.text = getString(R.string.found_device)
        initRcDevicelist()
        // When permissions are missing, a request is made and scanning is left to
        // onPermissionsGranted or onPermissionsDenied.
        if (isHavaPermissions()) {
            openBluetooth()
        }

    }

    /**
     * hasPermissions is true only if all three of these are held.
     */
    var permsList = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH
    )
    private fun isHavaPermissions(): Boolean {
        // If any permission is missing, the system prompt is raised with request code 220, and
        // false tells the caller not to scan yet.
        val hasPermissions = EasyPermissions.hasPermissions(this, *permsList)
        if (!hasPermissions) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_required),
                    220, *permsList
            )
        }
        return hasPermissions
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
    /**
     * Denial also calls openBluetooth, so a scan is attempted whether or not the permissions were
     * granted.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        openBluetooth()
    }
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        openBluetooth()
    }

    override fun getContentViewLayoutID(): Int =R.layout.activity_home_near

    /**
     * Sends one device's location: mac goes in as device_sn, together with the AMapLocation's
     * address, latitude and longitude, posted as JSON to devicelatlon; success only logs the code
     * and message.
     */
    fun devicelatlon(mac :String,location: AMapLocation){
        val postForm=HashMap<Any,Any>()
        postForm["device_sn"] =mac
        postForm["address"] =location.address
        postForm["lat"] =location.latitude
        postForm["lon"] =location.longitude
        HttpClient.instance
                .postUpJson(HttpUrl.devicelatlon, postForm,"devicelatlon")
                .execute(object : HttpCallback(this){
                    override fun onSuccess(code: Int, msg: String, data: String) {
                        Log.i("devicelatlon", "code:${code},msg:${msg}" )
                    }

                    override fun onRequestFailed(exception: Throwable) {
                        TODO("Not yet implemented")
                    }

                })

    }

    private val mLeScanCallback = object : BleScanCallback() {
        override fun onScanStarted(success: Boolean) {
            // The success flag is not checked; the searching icon and text are shown either way.
            tv_empty.visibility= View.VISIBLE
            tv_empty.setCompoundDrawables(null, changeBtnTop(R.mipmap.ic_finding), null, null)
            tv_empty.text= getString(R.string.searching_near)
        }

        override fun onScanning(bleDevice: BleDevice?) {
            // Each reported device is appended to the list, and the list replaces the empty text;
            // a null device throws here.
            mNearAdapter.addData(bleDevice!!)
            tv_empty.visibility= View.GONE
            rc_devicelist.visibility= View.VISIBLE
            L.e("发现设备:","[${bleDevice.name}]:${bleDevice.device.address}")
        }
        override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
            // No results puts back the empty text with the search icon and the no-devices message;
            // otherwise the list shown by onScanning stays.
            if (scanResultList == null || scanResultList.size == 0) {
                tv_empty.visibility= View.VISIBLE
                tv_empty.setCompoundDrawables(null, changeBtnTop(R.mipmap.ic_near_search), null, null)
                tv_empty.text= getString(R.string.no_nearby_devices)
            }

            // Gives the adapter's own list back to it, which refreshes the rows once any device
            // has been added.
            if (mNearAdapter.data.size > 0&&mNearAdapter.data.size > 0) {
                mNearAdapter.setNewData(mNearAdapter.data)
            }
        }
    }


    // 判断手机是否开启蓝牙
    private fun openBluetooth() {
        // Without BLE support nothing happens and no scan is started.
        if (BleManager.getInstance().isSupportBle) {
            // The enabled branch starts the scan; the other branch only turns the radio on and
            // starts no scan.
            if (BleManager.getInstance().isBlueEnable) {
                //蓝牙打开的情况下寻找设备
                findBluetoothDevice()
            } else {
                //打开系统蓝牙
                BleManager.getInstance().enableBluetooth()
            }
        }
    }

    // 查找附近蓝牙设备
    private fun findBluetoothDevice() {
        // Each guard fails silently: no adapter, Bluetooth off, or discovery already running means
        // no scan.
        if (BleManager.getInstance().bluetoothAdapter != null) {
            if (BleManager.getInstance().bluetoothAdapter.isEnabled) {
                if (!BleManager.getInstance().bluetoothAdapter.isDiscovering) {
                    // The scan stops after 10000 ms (10 s), and then onScanFinished receives the
                    // results.
                    val scanRuleConfig = BleScanRuleConfig.Builder()
                            .setServiceUuids(uuid)
                            .setScanTimeOut(10000)              // 扫描超时时间
                            .build()
                    // The rule is set before scan so this scan uses the UUID filter and the
                    // timeout.
                    BleManager.getInstance().initScanRule(scanRuleConfig)
                    BleManager.getInstance().scan(mLeScanCallback)
                }
            }
        }
    }

    /**
     * setCompoundDrawables draws by the drawable's bounds, so they are set to its minimum width
     * and height; with no bounds the icon would not be drawn at a visible size.
     */
    private fun changeBtnTop(img: Int): Drawable {
        val drawable = resources.getDrawable(img)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        return drawable
    }

    /**
     * Later only closes the dialog; Find closes it and registers the tapped device. A null device
     * throws only when Find is pressed.
     */
    private fun showLinkDialog(bleDevice: BleDevice?) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_headset_link, null)
        val dialog = AlertDialog.Builder(this, R.style.dialog).setView(dialogView).show()
        dialogView.btn_later.setOnClickListener {
            dialog.dismiss()
        }
        dialogView.btn_find.setOnClickListener {
            dialog.dismiss()
            var device = bleDevice!!.device
            // The MAC address is sent as device_sn and the advertised name as device_name.
            deviceAdd(device.address,bleDevice.name)
        }
    }
    private fun initRcDevicelist() {
        mNearAdapter = NearAdapter(arrayListOf())
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation=LinearLayoutManager.VERTICAL
        rc_devicelist.layoutManager=layoutManager
        rc_devicelist.adapter = mNearAdapter
        // Each row tap opens the confirmation dialog for the device at that position.
        mNearAdapter.setOnItemClickListener { adapter, view, position ->
            // 要连接的设备
            val device = mNearAdapter.getItem(position)
            showLinkDialog(device!!)
        }
    }

    /**
     * Registers the device with the server; on success the user is sent to the system Bluetooth
     * settings screen and this activity closes.
     */
    private fun deviceAdd(device_sn:String, device_name:String) {
        val postForm=HashMap<Any,Any>()
        postForm["device_sn"] =device_sn
        postForm["device_name"] =device_name
        HttpClient.instance
                .postUpJson(HttpUrl.deviceadd, postForm,"deviceadd")
                .execute(object : HttpCallback(this){
                    override fun onSuccess(code: Int, msg: String, data: String) {
                        startActivity(Intent("android.settings.BLUETOOTH_SETTINGS"))
                        finish()
                    }

                    override fun onRequestFailed(exception: Throwable) {
                        TODO("Not yet implemented")
                    }

                })

    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops any scan still running so the callback no longer updates this activity's views
        // after it is destroyed.
        BleManager.getInstance().cancelScan()
    }


}
