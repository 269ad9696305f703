/*
 * Home screen fragment that loads banner images, the user's families and the device list from HTTP
 * endpoints, shows them in a family list and a two-column device grid, and then opens BLE
 * connections to the listed devices. On view creation, banner() and family() start at the same
 * time. family() restores the selected family from the stored "family_id", sets currentFamilyId
 * and calls home(), which runs openBluetooth() to fetch the devices for that family and connect
 * them. currentFamilyId and mAdapter.mCurrentPostion together hold the selection, and every reload
 * reads them. Connect and disconnect results go to DeviceManager and EventBus, and each disconnect
 * also reports the phone's location for that device.
 */
package com.ct.bluetooth.fragments

import android.Manifest
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.amap.api.location.AMapLocation
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.ct.blue.utils.L
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.device.DeviceActivity
import com.ct.bluetooth.activitys.home.HomeManageActivity
import com.ct.bluetooth.activitys.home.NewDeviceTypeActivity
import com.ct.bluetooth.activitys.home.NewsActivity
import com.ct.bluetooth.activitys.home.ScanActivity
import com.ct.bluetooth.adapters.HomeFamilyAdapter
import com.ct.bluetooth.adapters.HomeNewAdapter
import com.ct.bluetooth.application.myApplication
import com.ct.bluetooth.bean.ConnectEvent
import com.ct.bluetooth.bean.FamilyBean
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.DeviceManager
import com.ct.bluetooth.utils.LocationManager
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.integration.android.IntentIntegrator
import com.hjq.permissions.XXPermissions
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader

import java.io.File
import java.util.Hashtable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.EasyPermissions

/**
 * Handles every header click through onClick, and receives the EasyPermissions callbacks that
 * decide whether the add-device screen opens.
 */
class Fragment1 : Fragment(), View.OnClickListener, EasyPermissions.PermissionCallbacks {

    // 主页adapter
    lateinit var mHomeAdapter: HomeNewAdapter
    /**
     * Family list adapter; its mCurrentPostion is the selected row, where -1 means no family is
     * selected, and currentFamilyId is read from that row.
     */
    lateinit var mAdapter: HomeFamilyAdapter
    /**
     * Explanation dialog shown before the QR scan, built by showPermissionRequestDialog.
     */
    private var permissionDialog: AlertDialog? = null
    /**
     * Notice dialog shown while scan permissions are requested; hidePermissionRequestDialog2
     * closes it once scanning starts.
     */
    private var permissionDialog2: Dialog? = null

    // 首页banner数据
    var mBannerPath: MutableList<String> = mutableListOf()
    /**
     * Family filter for the device request; when empty, openBluetooth sends no family_id, so
     * devices are not limited to one family.
     */
    private var currentFamilyId = ""

    /**
     * 定义广播接收器
     */
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        // Acts only on STATE_ON, reloading the device list so that connections are tried again
        // once Bluetooth is on. A missing extra falls back to ERROR, which matches no branch, as
        // do all other states.
        override fun onReceive(context: Context?, intent: Intent?) {
            val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            when (state) {
                //蓝牙开启
                BluetoothAdapter.STATE_ON -> openBluetooth()
            }
        }
    }

    /**
     * Scan permissions, filled by the positive button of showPermissionRequestDialog; which ones
     * are added depends on the SDK level.
     */
    var permission: MutableList<String> = mutableListOf()

    /**
     * 权限集合
     */
    val permsList: Array<String> by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            )
        else arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_1, container, false)
    }

    /**
     * Undoes both registrations made in onViewCreated, so a later onViewCreated can register again
     * without doubling the subscriber or the receiver.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        requireContext().unregisterReceiver(bluetoothStateReceiver)
    }

    /**
     * Posted from the BLE connect and disconnect callbacks in openBluetooth, carrying the fastble
     * device.
     */
    data class DeviceConnectEvent(val device: BleDevice)
    data class DeviceDisconnectEvent(val device: BleDevice)

    /**
     * Runs on the main thread because it touches the adapter. Only the first home item whose
     * device_sn contains the event address is redrawn: the return exits the whole method, not just
     * the lambda. Example: address "AA:BB:CC:DD:EE:FF" with items at index 0 and 3 containing it
     * refreshes index 0 only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateConnectState(connectEvent: ConnectEvent) {
        mHomeAdapter.data.forEachIndexed { index, homeBean ->
            if (homeBean.device_sn.contains(connectEvent.address)
            ) {
                mHomeAdapter.notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * initRc and initHomeRc must run before family(), the refresh listener and the receiver,
     * because their callbacks use the lateinit adapters, and touching those before assignment
     * throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        view.findViewById<TextView>(R.id.tv_home).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.fl_popu).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.rl_popu).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_guanli).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.img_guanli).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.img_news).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.img_add).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_add_equipment).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_scan).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.rl_add_device).setOnClickListener(this)

        initRc()
        initHomeRc()
        var list = mutableListOf("C", "C++", "Java", "Python", "JavaScript")
        list.filter { it.startsWith("C") }
            .sortedBy { it }
            .map {
                it.toUpperCase()
            }.forEach {
                println(it)
            }

        list[0] = "A"

        /**
         * 注册蓝牙状态广播
         */

        val intentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Every Bluetooth on/off change is delivered to bluetoothStateReceiver until onDestroyView
        // unregisters it.
        requireContext().registerReceiver(bluetoothStateReceiver, intentFilter)

        // Takes currentFamilyId from the selected row again before reloading. The bounds check
        // covers a stale index after the list shrank, and -1 gives "" (all devices).
        view.findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setOnRefreshListener {
            // 此方法在UI线程中执行
            currentFamilyId =
                if (mAdapter.mCurrentPostion != -1 && mAdapter.mCurrentPostion < mAdapter.data.size) mAdapter.data.get(
                    mAdapter.mCurrentPostion
                ).id else ""

            // The spinner is stopped only in openBluetooth's success handler.
            home()
        }
        // Both requests run in parallel; family() ends by calling home(), so the device grid loads
        // after the families.
        banner()
        family()

    }

    /**
     * Reloads families when the fragment becomes visible, but only once its view is inflated; the
     * tv_home lookup is the test for that.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && view?.findViewById<TextView>(R.id.tv_home) != null) {
            family()
        }

    }

    /**
     * Closes both popups on every hide or show, and reloads families only when shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        L.e("hidden = $hidden")
        requireView().findViewById<FrameLayout>(R.id.fl_popu).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rl_popu).visibility = View.GONE
        if (!hidden) {
            family()
        }
    }

    /**
     * Vertical family list; tapping the selected row clears the selection, and tapping another row
     * selects it.
     */
    fun initRc() {
        mAdapter = HomeFamilyAdapter(emptyList<FamilyBean>())
        val hLayoutManager = LinearLayoutManager(activity)
        hLayoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rc_family).layoutManager = hLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rc_family).adapter = mAdapter

        //添加列表点击事件
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (mAdapter.mCurrentPostion == position) {
                mAdapter.mCurrentPostion = -1
                mAdapter.notifyDataSetChanged()
                currentFamilyId = ""
                SpUtil.getInstance().removeValue("family_id")
                home()
                // With no family chosen, the header returns to the family management label.
                requireView().findViewById<TextView>(R.id.tv_home).text = getText(R.string.family_management)
            } else {
                mAdapter.mCurrentPostion = position
                mAdapter.notifyDataSetChanged()
                currentFamilyId = mAdapter.data.get(position).id
                SpUtil.getInstance().setStringValue("family_id", currentFamilyId)
                home()
                requireView().findViewById<TextView>(R.id.tv_home).text = mAdapter.data.get(position).title
            }

        }
    }

    /**
     * Two-column device grid; a tap passes the item to DeviceActivity as a JSON string under the
     * extra "homeBean".
     */
    private fun initHomeRc() {
        mHomeAdapter = HomeNewAdapter(emptyList<HomeBean>())
        val hLayoutManager = GridLayoutManager(activity, 2)
        hLayoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rc_home).layoutManager = hLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rc_home).adapter = mHomeAdapter

        //添加列表点击事件
        mHomeAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mHomeAdapter.getItem(position)
            val intent = Intent(requireContext(), DeviceActivity::class.java)
            intent.putExtra("homeBean", JSONObject.toJSONString(item))
            startActivity(intent)
        }
    }

    /**
     * Posts type=1 and appends the "image" field of each element in the returned array, then draws
     * the banner.
     */
    fun banner() {
        val map = HashMap<Any, Any>()
        map["type"] = 1
        object : HttpCallback(requireContext(), false) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                // A reply that comes after the view is destroyed has nothing left to show.
                if (view == null) return
                JSON.parseArray(data).forEach {
                    mBannerPath.add((it as JSONObject).getString("image"))
                }
                showBanner()
            }

            override fun onRequestFailed(exception: Throwable) {
                ToastUtil.show(exception.message)
            }
        }.run {
            HttpClient.getInstance().postUpJson(HttpUrl.banner, map, "home").execute(this)
        }

    }

    /**
     * Reports the device serial with the location's address, latitude and longitude; the reply is
     * only logged. Called from the BLE disconnect callback in openBluetooth.
     */
    fun devicelatlon(homeBean: HomeBean, location: AMapLocation) {
        val map = HashMap<Any, Any>()
        map["device_sn"] = homeBean.device_sn
        map["address"] = location.address
        map["lat"] = location.latitude
        map["lon"] = location.longitude
        // A headset's disconnect can come after this fragment has left its activity; the report
        // then goes out with the app's context.
        object : HttpCallback(context ?: myApplication.sInstance!!, false) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                Log.i("devicelatlon", "code:$code,msg:$msg")
            }

            override fun onRequestFailed(exception: Throwable) {
                ToastUtil.show(exception.message)
            }
        }.run {
            HttpClient.getInstance().postUpJson(HttpUrl.devicelatlon, map, "devicelatlon").execute(this)
        }

    }

    /**
     * Posts an empty body and reads the family array from the "data" string inside the reply's
     * data.
     */
    private fun family() {
        val map = HashMap<Any, Any>()
        object : HttpCallback(requireContext(), false) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                // The reply may arrive after the view is gone, and requireView below would then
                // throw.
                if (view == null) return
                val familyList = JSON.parseObject(data).getString("data")
                var families = JSON.parseArray(familyList, FamilyBean::class.java)
                val savedFamilyId = SpUtil.getInstance().getStringValue("family_id")
                if (families.size > 0 && !TextUtils.isEmpty(savedFamilyId)) {
                    // Every match overwrites the index, so if ids repeat, the last matching row
                    // wins; with no match the previous mCurrentPostion stays and is bounds-checked
                    // below.
                    families.forEachIndexed { index, familyBean ->
                        if (savedFamilyId == familyBean.id)
                            mAdapter.mCurrentPostion = index
                    }
                }
                // Example: the saved id is at index 1 of 3, so the header shows families[1].title
                // and filters by its id. If the list is now empty, the check fails and the filter
                // is cleared.
                if (mAdapter.mCurrentPostion != -1 && mAdapter.mCurrentPostion < families.size) {
                    requireView().findViewById<TextView>(R.id.tv_home).text = families.get(mAdapter.mCurrentPostion).title
                    currentFamilyId = families.get(mAdapter.mCurrentPostion).id
                } else {
                    currentFamilyId = ""
                }
                mAdapter.setNewData(families)

                home()
            }

            override fun onRequestFailed(exception: Throwable) {
                ToastUtil.show(exception.message)
            }
        }.run {
            HttpClient.getInstance().postUpJson(HttpUrl.family, map, "family").execute(this)
        }
    }

    /**
     * Entry point for reloading devices, used by the refresh, family selection and family loading.
     */
    fun home() {
        openBluetooth()
    }

    /**
     * Closes the family popup, then requests the devices, adding family_id only when a family is
     * selected.
     */
    private fun openBluetooth() {
        requireView().findViewById<FrameLayout>(R.id.fl_popu).visibility = View.GONE

        val map = HashMap<Any, Any>()
        if (!TextUtils.isEmpty(currentFamilyId)) map["family_id"] = currentFamilyId

        object : HttpCallback(requireContext(), false) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                if (view == null) return
                // Ends the swipe-refresh spinner started by the pull gesture.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setRefreshing(false)
                var devices = JSON.parseArray(data, HomeBean::class.java)
                mHomeAdapter.setNewData(devices)
                // An empty list swaps the grid for the add-device panel.
                if (devices == null || devices.size == 0) {
                    requireView().findViewById<RecyclerView>(R.id.rc_home).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rl_add_device).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rc_home).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.rl_add_device).visibility = View.GONE
                }

                // Connecting needs every entry of permsList, BLE support and an enabled adapter;
                // if any is missing, the list stays shown unconnected. The Bluetooth-on receiver
                // re-runs this stage later.
                if (!EasyPermissions.hasPermissions(requireContext(), *permsList)) return

                /**
                 * 连接蓝牙
                 */
                // 蓝牙连接
                val bleManager = BleManager.getInstance()
                if (!bleManager.isSupportBle) return
                if (!BleManager.getInstance().isBlueEnable) return
                // Tries each item whose device_sn contains ":" and not "::26" and is not already
                // connected; device_sn itself is passed to connect as the address.
                mHomeAdapter.data.forEach { bean ->
                    if (bean.device_sn.contains(":") && !bean.device_sn.contains("::26") && !BleManager.getInstance().isConnected(
                            bean.device_sn
                        )
                    )
                        BleManager.getInstance().connect(bean.device_sn, object : BleGattCallback() {
                            override fun onConnectFail(device: BleDevice?, e: BleException?) {
                                L.e("连接失败" + bean.device_name + " " + bean.device_sn + " " + e)
                            }

                            // `bean` is captured per item, so each callback updates the right
                            // entry. On success the device is stored in DeviceManager under its
                            // serial, an event is posted, and the grid is redrawn.
                            override fun onConnectSuccess(device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                                DeviceManager.getInstance().add(bean.device_sn, device!!)
                                EventBus.getDefault().post(DeviceConnectEvent(device))
                                mHomeAdapter.notifyDataSetChanged()
                            }

                            override fun onStartConnect() {
                            }

                            // Removes the device from DeviceManager, posts the disconnect event
                            // and redraws the grid. It then asks for a location fix and reports it
                            // for this device through devicelatlon; a failed fix is ignored.
                            override fun onDisConnected(
                                isActiveDisConnected: Boolean,
                                device: BleDevice?,
                                gatt: BluetoothGatt?,
                                status: Int
                            ) {
                                DeviceManager.getInstance().remove(bean.device_sn)
                                EventBus.getDefault().post(DeviceDisconnectEvent(device!!))
                                mHomeAdapter.notifyDataSetChanged()
                                LocationManager.startLocation(object : LocationManager.OnLocationCallback {
                                    override fun onSuccess(location: AMapLocation) {
                                        devicelatlon(bean, location)
                                    }

                                    override fun onFail() {
                                    }

                                })

                            }

                        })
                }


            }

            override fun onRequestFailed(exception: Throwable) {
                ToastUtil.show(exception.message)
            }
        }.run {
            HttpClient.getInstance().postUpJson(HttpUrl.home, map, "home").execute(this)
        }
    }

    /**
     * Only request code 200 triggers a family reload; all other results are ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200) {
            family()
        }
    }

    /**
     * Hides the banner when there are no paths; otherwise it shows them, each stretched with
     * FIT_XY and drawn through ImgLoader.
     */
    fun showBanner() {
        if (mBannerPath.size > 0) {
            requireView().findViewById<Banner>(R.id.banner).visibility = View.VISIBLE
            requireView().findViewById<Banner>(R.id.banner).setImageLoader(object : ImageLoader() {
                override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY)
                    ImgLoader.displayRoundImageView(
                        context.applicationContext,
                        path.toString(),
                        imageView,
                        10,
                        R.mipmap.ic_launcher
                    )
                }
            }).setImages(mBannerPath).start()
        } else {
            requireView().findViewById<Banner>(R.id.banner).visibility = View.GONE
        }
    }

    /**
     * tv_home and fl_popu open and close the family popup, and rl_popu closes the add-device popup
     * that img_add opens. Both add-device entries navigate only when isHavaPermissions returns
     * true; otherwise it shows its dialog.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_home -> requireView().findViewById<FrameLayout>(R.id.fl_popu)
                .setVisibility(View.VISIBLE)
            R.id.fl_popu -> requireView().findViewById<FrameLayout>(R.id.fl_popu)
                .setVisibility(View.GONE)
            R.id.tv_guanli -> {
                //家庭管理
                requireView().findViewById<FrameLayout>(R.id.fl_popu)
                    .setVisibility(View.GONE)
                HomeManageActivity.forward(activity)
            }
            R.id.img_guanli -> {
                //家庭管理
                requireView().findViewById<FrameLayout>(R.id.fl_popu)
                    .setVisibility(View.GONE)
                HomeManageActivity.forward(activity)
            }
            R.id.img_news -> {
                //消息
                NewsActivity.forward(activity)
            }
            R.id.img_add -> {
                //新增设备的弹窗
                requireView().findViewById<RelativeLayout>(R.id.rl_popu)
                    .setVisibility(View.VISIBLE)
            }
            R.id.rl_popu -> {
                //关闭新增设备的弹窗
                requireView().findViewById<RelativeLayout>(R.id.rl_popu)
                    .setVisibility(View.GONE)
            }
            R.id.tv_add_equipment -> {
                //新增设备
                requireView().findViewById<RelativeLayout>(R.id.rl_popu)
                    .setVisibility(View.GONE)
                if (isHavaPermissions()) {
                    NewDeviceTypeActivity.forward(activity)
                }
            }
            R.id.rl_add_device -> {
                //新增设备
                if (isHavaPermissions()) {
                    NewDeviceTypeActivity.forward(activity)
                }
            }
            R.id.tv_scan -> {
                //扫码
                showPermissionRequestDialog()
            }
        }
    }

    internal fun hidePermissionRequestDialog2() {
        permissionDialog2?.dismiss()
    }

    /**
     * Built on the host activity, so the scan result goes to that activity's result handling, not
     * to this fragment. Uses camera 0, with no beep and no saved barcode image.
     */
    internal fun StartScan() {
        val integrator = IntentIntegrator(activity)
        integrator.setCaptureActivity(ScanActivity::class.java)
        // Limits the camera scanner to QR codes.
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
        integrator.setPrompt(getString(R.string.align_qr))
        integrator.setCameraId(0)
        integrator.setBeepEnabled(false)
        integrator.setBarcodeImageEnabled(false)
        integrator.initiateScan()
    }

    /**
     * Changes the attributes of the host activity's window, not the dialog's own window, setting
     * its gravity to the top before showing the notice.
     */
    internal fun showPermissionRequestDialog2() {
        permissionDialog2 = Dialog(requireContext())
        permissionDialog2?.setContentView(R.layout.permission_request_dialog)
        permissionDialog2?.setCancelable(true)
        val messageTextView = permissionDialog2?.findViewById<TextView>(R.id.messageTextView)
        val titleTextView = permissionDialog2?.findViewById<TextView>(R.id.titleTextView)
        messageTextView?.text = getString(R.string.top_tip2)
        titleTextView?.text = getString(R.string.top_tips)

        if (requireActivity().window != null) {
            val window = requireActivity().window
            val wlp = window.attributes
            wlp.gravity = Gravity.TOP // 将Activity窗口的位置设置为顶部
            requireActivity().window.attributes = wlp
        }
        permissionDialog2?.show()
    }

    /**
     * OK shows the notice and gathers the scan permissions: READ_MEDIA_IMAGES and CAMERA on
     * Android 13+, CAMERA and READ_EXTERNAL_STORAGE before. If all are held, scanning starts at
     * once. Otherwise XXPermissions asks, and only a full grant starts the scan; a partial grant
     * shows a toast and leaves both dialogs open.
     */
    private fun showPermissionRequestDialog() {
        permissionDialog = AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.top_tip4))
            .setTitle(getString(R.string.top_tips))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.ok)) { dialogInterface, i ->
                showPermissionRequestDialog2()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permission.add(Manifest.permission.READ_MEDIA_IMAGES)
                    permission.add(Manifest.permission.CAMERA)
                } else {
                    permission.add(Manifest.permission.CAMERA)
                    permission.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
                if (XXPermissions.isGranted(requireContext(), permission)) {
                    StartScan()
                    hidePermissionRequestDialog2()
                    dialogInterface.dismiss()
                } else {
                    XXPermissions.with(this).permission(permission).request { permissions, all ->
                        if (all) {
                            StartScan()
                            hidePermissionRequestDialog2()
                            dialogInterface.dismiss()
                        } else {
                            ToastUtil.show(getString(R.string.permisson_tip))
                        }
                    }
                }
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog1, which -> }
            .create()

        permissionDialog?.show()
    }

    //识别图片是否为二维码
    private fun onUploadIcon(filePath: String?) {
        if (filePath != null) {
            //判断图片是不是二维码图片
            val isQr = isQRCode(filePath)
            if (isQr == false) {
                ToastUtil.show(getString(R.string.not_QRcode))
            }
        } else {
            ToastUtil.show(getString(R.string.not_QRcode2))
        }

    }

    /*
        * 根据图片路径获取Bitmap
        * 判断二维码图片是否存在
        * */
    private fun isQRCode(filePath: String): Boolean {
        var isQr = true
        try {
            val bitmap = BitmapFactory.decodeFile(
                File(filePath).absolutePath
            )
            val w = bitmap.width
            val h = bitmap.height
            val data = getRGBArray(bitmap)
            val source = RGBLuminanceSource(w, h, data)
            val binarizer = HybridBinarizer(source)
            val binaryBitmap = BinaryBitmap(binarizer)
            val reader = MultiFormatReader()

            val hints = Hashtable<DecodeHintType, Any>()
            hints[DecodeHintType.POSSIBLE_FORMATS] = listOf(BarcodeFormat.QR_CODE)
            reader.setHints(hints)

            val rawResult = reader.decode(binaryBitmap)
            isQr = rawResult != null
        } catch (e: Exception) {
            e.printStackTrace()
            isQr = false
        }
        return isQr
    }

    /*
        * 获取图片的像素数组
        * */
    private fun getRGBArray(bitmap: Bitmap): IntArray {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return pixels
    }

    /**
     * 检查权限
     */
    private fun isHavaPermissions(): Boolean {
        val isHavePers = EasyPermissions.hasPermissions(requireContext(), *permsList)
        if (!isHavePers) {
            val title = getString(R.string.permissions_tip)
            val content = getString(R.string.permissions_content)
            showDialog(title, content) { di, which ->
                val reqTip: String = getString(R.string.permission_required)
                EasyPermissions.requestPermissions(
                    this,
                    reqTip,
                    220,
                    *permsList
                )
            }
        }
        return isHavePers
    }

    /**
     * Passes the result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied below.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Counts against permsList: on Android 12+ (4 entries), 4 denied opens NewDeviceTypeActivity.
     * Fewer denied shows a dialog whose button opens this package's app settings page.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (perms.size >= permsList.size) {
            //全部禁止，执行操作
            NewDeviceTypeActivity.forward(activity)
        } else {
            val title = getString(R.string.permissions_tip)
            val content = getString(R.string.permissions_content)
            showDialog(title, content) { _, which ->
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", "com.ct.bluetooth", null)
                startActivity(intent)
            }
        }
    }

    /**
     * The positive "setting" button runs callback; the negative button only closes the dialog.
     */
    private fun showDialog(
        tip: String,
        content: String,
        callback: DialogInterface.OnClickListener?
    ) {
        val builder = android.app.AlertDialog.Builder(requireContext())
        builder.setTitle(tip)
        builder.setMessage(content)
        builder.setPositiveButton(R.string.setting, callback)
        builder.setNegativeButton(R.string.cancel, null)
        builder.create().show()
    }

    /**
     * Opens the add-device screen only when the granted list is as long as permsList. Example: 2
     * of 4 granted in one round does nothing.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (perms.size >= permsList.size) NewDeviceTypeActivity.forward(activity)
    }

}
