/*
 * Shows the headset's last known position on an AMap map view, and lets the user centre the map on
 * it, open it in an installed map app, or load a how-to-find page. onViewCreated reads homeBean
 * from the hosting DeviceActivity, builds locationCallback and the click listeners, and then calls
 * onMapInit. onMapInit checks or requests permsList before startloaction turns on the location
 * layer and starts LocationManager with that callback. The callback fills tv_address and tv_time
 * and stores the chosen point in tv_address.tag as a "lat:lon" string, which the navigate and
 * centre buttons split on ':' to read back. The fragment's own lifecycle callbacks pass the
 * MapView lifecycle on to it.
 */
package com.ct.bluetooth.activitys.device.fragment

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.WebViewActivity
import com.ct.bluetooth.activitys.device.DeviceActivity
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.DeviceIdUtils
import com.ct.bluetooth.utils.LocationManager
import com.ct.bluetooth.utils.MapUtil
import com.ct.bluetooth.utils.ToastUtil
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.fragment_location.*

import pub.devrel.easypermissions.EasyPermissions

/**
 *位置界面
 */
class LocationFragment : Fragment() {
    /**
     * Assigned in onViewCreated before onMapInit runs. startloaction reads it, so calling
     * startloaction earlier would throw an uninitialized-property exception.
     */
    private lateinit var locationCallback: LocationManager.OnLocationCallback
    /**
     * Taken from the hosting DeviceActivity in onViewCreated. When it has no coordinates,
     * onSuccess writes the new fix into its lat and lon, and addMarker then reads them back from
     * here.
     */
    private var homeBean: HomeBean? = null //页面数据
    /**
     * Order matters: the iv_find handler picks the URI scheme by index (0, 1, or anything later),
     * so reordering or inserting entries changes which intent each package gets.
     */
    val mapPackageNames = mutableListOf(
        "com.baidu.BaiduMap",  // 百度地图
        "com.autonavi.minimap", // 高德地图
        "com.tencent.map" // 腾讯地图
    )
    /**
     * On API 31 (VERSION_CODES.S) and later this also includes Bluetooth connect, Bluetooth scan
     * and phone state; below that it has only the two location permissions. Both the
     * EasyPermissions check and the XXPermissions request use this same array.
     */
    private val permsList: Array<String> by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.READ_PHONE_STATE,
            )
        else arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }


    //后台自己定位时间
    private val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast is unconditional, so this fragment must be hosted by DeviceActivity; the back
        // button below uses a safe cast instead.
        homeBean = (activity as DeviceActivity).homeBean
        titleView.text = getString(R.string.fixed_position)
        // The MapView must receive onCreate before mMapview.map is used by onMapInit at the end of
        // this method, and before onResume, onPause or onSaveInstanceState forward to it.
        mMapview.onCreate(savedInstanceState)
        btn_back.setOnClickListener {
            (activity as? DeviceActivity)?.changetoHeadSetFragment()
        }

        locationCallback = object : LocationManager.OnLocationCallback {
            // Stored coordinates on homeBean take precedence over the new fix. If both lat and lon
            // are non-empty, the stored address and update time are shown. Otherwise the fix's
            // address, the current time and its coordinates are shown, and the coordinates are
            // written into homeBean.
            override fun onSuccess(location: AMapLocation) {
                // 成功获取位置信息
                if (homeBean != null && !TextUtils.isEmpty(homeBean!!.lat) && !TextUtils.isEmpty(
                        homeBean!!.lon
                    )
                ) {
                    tv_address.text = homeBean!!.address
                    tv_time.text = homeBean!!.updatetime + getString(R.string.discon)
                    // Example: lat "22.5" and lon "113.9" give the tag "22.5:113.9", which the
                    // buttons split back into latitude at index 0 and longitude at index 1.
                    tv_address.tag = "${homeBean!!.lat}:${homeBean!!.lon}"

                } else {
                    tv_address.text = location.address
                    tv_time.text = sdf.format(System.currentTimeMillis())
                    homeBean!!.lat = location.latitude.toString()
                    homeBean!!.lon = location.longitude.toString()
                    tv_address.tag = "${location.latitude}:${location.longitude}"

                }
                // Reads homeBean's strings in both branches; the else branch has just copied the
                // fix into them, so the marker always matches the point stored in the tag.
                addMarker(homeBean!!.lat.toDouble(), homeBean!!.lon.toDouble())
                // Stopped after one result in both success and failure, so each startloaction call
                // leads to at most one marker.
                LocationManager.stopLocation()
            }

            // Falls back to the stored coordinates the same way onSuccess does, but places no
            // marker. With nothing stored, it shows the no-address text and sets the tag to null,
            // so both the navigate and centre buttons then do nothing.
            override fun onFail() {
                // 获取位置失败
                Log.d("定位", "onFail: ")
                if (homeBean != null && !TextUtils.isEmpty(homeBean!!.lat) && !TextUtils.isEmpty(
                        homeBean!!.lon
                    )
                ) {
                    tv_address.text = homeBean!!.address
                    tv_time.text = homeBean!!.updatetime + getString(R.string.discon)
                    tv_address.tag = "${homeBean!!.lat}:${homeBean!!.lon}"


                } else {
                    tv_address.text = getString(R.string.no_miss_address)
                    tv_time.text = sdf.format(System.currentTimeMillis())
                    tv_address.tag = null
                }
                LocationManager.stopLocation()
            }
        }

        iv_find.setOnClickListener {
            //跳转耳机最后地址
            if(tv_address.tag!=null){
                // arr[0] is latitude and arr[1] is longitude in every URI built below, because the
                // tag is always written latitude first.
                val arr=(tv_address.tag as String).split(":")
                val mapApps = ArrayList<String>()
                val intents = LinkedHashMap<String, Intent>()
                mapPackageNames.forEachIndexed { index, packageName ->
                    if (DeviceIdUtils.isPackageInstalled(requireContext(), packageName)) {
                        when (index) {
                            // Baidu, when it opens, is started at once and ends the tap. It never
                            // enters mapApps or intents, so the chooser below only ever counts
                            // AMap and Tencent.
                            0 -> {
                                // 百度地图需要 bd09 坐标，直接打开
                                val simpleLocation = MapUtil.gcj02ToBd09(arr[0].toDouble(), arr[1].toDouble())
                                val latitude = simpleLocation.latitude
                                // The coordinate is converted by MapUtil.gcj02ToBd09 first, and
                                // the location parameter is written longitude first, then
                                // latitude.
                                val uri = Uri.parse(
                                    "baidumap://map/marker?location=" + simpleLocation.longitude + "," + latitude +
                                            "&title=当前位置&content=当前位置&traffic=on"
                                )
                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                intent.setPackage("com.baidu.BaiduMap")
                                // If no activity resolves the intent, a toast is shown and the
                                // loop continues with the remaining packages, so the other apps
                                // can still be offered.
                                if (intent.resolveActivity(requireActivity().packageManager) != null) {
                                    startActivity(intent)
                                    return@setOnClickListener
                                } else {
                                    Toast.makeText(requireContext(), "未安装百度地图", Toast.LENGTH_SHORT).show()
                                }
                            }
                            1 -> {
                                // The stored point goes in as dlat and dlon, with the start fields
                                // left empty.
                                val intent = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                        "androidamap://route?sourceApplication=appName&slat=&slon=&sname=我的位置&dlat=" +
                                                arr[0] + "&dlon=" + arr[1] + "&dname=目的地&dev=0&t=2"
                                    )
                                )
                                // mapApps keeps the display order for the dialog, while intents
                                // maps each label back to its intent; the same string resource is
                                // the key in both.
                                mapApps.add(getString(R.string.amap))
                                intents[getString(R.string.amap)] = intent
                            }
                            else -> {
                                // tocoord gets "lat,lon" straight from the two parts of the tag.
                                val intent = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                        "qqmap://map/routeplan?type=drive&from=&fromcoord=&to=目的地&tocoord=" +
                                                arr[0] + "," + arr[1] + "&policy=0&referer=appName"
                                    )
                                )
                                mapApps.add(getString(R.string.tencent_map))
                                intents[getString(R.string.tencent_map)] = intent
                            }
                        }
                    }
                }
                // Zero entries shows an install hint, one entry launches directly, and more
                // entries open a chooser. Example: if only the second and third packages are
                // installed, mapApps holds two labels and the dialog appears; if only one of them
                // is installed, it starts at once.
                if (intents.isEmpty()) {
                    ToastUtil.show(getString(R.string.install_map))
                } else if (intents.size == 1) {
                    startActivity(intents[mapApps[0]])
                } else {
                    //多个地图应用时让用户选择
                    var checkItem = 0
                    // checkItem is captured and updated by the choice listener, so the positive
                    // button launches whichever row was last tapped, and the first row if none was
                    // tapped.
                    AlertDialog.Builder(requireActivity())
                        .setTitle(R.string.select_app)
                        .setSingleChoiceItems(mapApps.toTypedArray(), checkItem) { _, which ->
                            checkItem = which
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.go) { _, _ ->
                            startActivity(intents[mapApps[checkItem]])
                        }
                        .show()
                }

            }

        }
        // Only the centre moves; newLatLng keeps the current zoom level.
        iv_dingwei.setOnClickListener {
            //定位到耳机所在位置
            if(tv_address.tag!=null){
                val arr=(tv_address.tag as String).split(":")
                val latitude = arr[0].toDouble()
                val longitude = arr[1].toDouble()
                val cameraUpdate =
                    CameraUpdateFactory.newLatLng(LatLng(latitude, longitude));
                mMapview.map?.animateCamera(cameraUpdate);
            }
        }
        iv_how_find.setOnClickListener {
            howFind()
        }
        // Must stay after the locationCallback assignment above, because startloaction passes that
        // callback on to LocationManager.
        onMapInit(mMapview.map)

    }

    private fun howFind() {
        // The request body is an empty parameter map. On success, the returned data string is
        // shown as page content in WebViewActivity under the how-to-find title.
        val params = HashMap<Any, Any>()
        HttpClient.getInstance().postUpJson(HttpUrl.position, params, "position").execute(
            object : HttpCallback(requireContext(), true) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    Log.i("howfind", data)
                    WebViewActivity.forwardByContent(
                        requireContext(), data, getString(
                            R.string.how_to_find
                        )
                    )
                }

                override fun onRequestFailed(exception: Throwable) {
                    TODO("Not yet implemented")
                }
            }
        )
    }


    /**
     * 是否已经获取到所有权限
     */
    private fun isHavaPermissions(): Boolean {
        // Checks every entry of permsList. If any is missing, it shows a toast and returns false,
        // and the request is left to onMapInit.
        val granted =
            EasyPermissions.hasPermissions(
                requireContext(),
                *permsList
            )
        if (!granted) {
            Toast.makeText(requireContext(), getString(R.string.location_permission), Toast.LENGTH_SHORT)
                .show();
            object : DialogInterface.OnClickListener {
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    EasyPermissions.requestPermissions(
                        this@LocationFragment,
                        getString(R.string.permission_required),
                        220,
                        *permsList
                    );
                }

            }
        }
        return granted

    }

    /**
     * If permissions are missing, it requests all of permsList through XXPermissions and starts
     * location only when every one is granted; a partial grant only shows a toast. If everything
     * is already granted, it goes straight to startloaction.
     */
    private fun onMapInit(aMap: AMap,) {
        if (!isHavaPermissions()) {//检查权限
            XXPermissions.with(this)
                // 申请多个权限
                .permission(*permsList)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String>, all: Boolean) {
                        if (all) {
                            startloaction(aMap)
                        } else {
                            Toast.makeText(requireContext(), getString(R.string.location_permission), Toast.LENGTH_SHORT)
                                .show();
                        }
                    }
                })
        } else {
            startloaction(aMap)
            Log.d("HuaweiMap", "onMapReady: ")
        }
    }

    /**
     * Sets the location layer to make one fix and move the camera to it, hides the zoom and
     * my-location buttons, and shows the compass. It then zooms to level 17 after a delay and
     * starts LocationManager with locationCallback, whose result fills the text fields and places
     * the marker.
     */
    fun startloaction(aMap: AMap) {
        val myLocationStyle = MyLocationStyle()//初始化定位蓝点样式类
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE) //定位一次，且将视角移动到地图中心点。
        myLocationStyle.interval(2000) //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        aMap.setMyLocationStyle(myLocationStyle) //设置定位蓝点的Style
        aMap.getUiSettings().setMyLocationButtonEnabled(false) //设置默认定位按钮是否显示，非必需设置。
        aMap.setMyLocationEnabled(true) // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.getUiSettings().setZoomControlsEnabled(false) //隐藏缩放按钮
        aMap.getUiSettings().setCompassEnabled(true) ///指南针
        aMap.getUiSettings().setMyLocationButtonEnabled(false) //设置默认定位按钮是否显示，非必需设置。
        // Posted through mMapview, so the zoom to 17 runs on the main thread about 1000 ms after
        // this method returns, independent of when the fix arrives.
        mMapview.postDelayed({
            val cameraUpdate = CameraUpdateFactory.zoomTo(17f)
            aMap.animateCamera(cameraUpdate)
        }, 1000)
        LocationManager.startLocation(locationCallback)
    }

    /**
     * Each call adds a new draggable, flat marker with the headset icon at the given point;
     * earlier markers stay on the map. The title and snippet are fixed strings, not the given
     * coordinates.
     */
    private fun addMarker(lat: Double, lng: Double) {
        val marker = LatLng(lat, lng)
        val markerOptions = MarkerOptions()
        markerOptions.position(marker)
        markerOptions.title("xian").snippet("xian：34.341568, 108.940174")
        markerOptions.draggable(true)
        markerOptions.icon(
            BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.ic_map_headset
                )
            )
        )
        markerOptions.setFlat(true)
        // Reads the map from mMapview rather than taking the AMap passed to startloaction; both
        // come from the same view.
        mMapview.map.addMarker(markerOptions)
    }

    override fun onResume() {
        super.onResume()
        //在activity执行onResume时执行mapView.onResume() ，重新绘制加载地图
        if (mMapview != null) {
            mMapview.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时执行mapView.onPause() ，暂停地图的绘制
        if (mMapview != null) {
            mMapview.onPause()
        }
    }

    override fun onDestroyView() {
        // The map and a pending fix go with the view; onViewCreated starts both again.
        mMapview.onDestroy()
        LocationManager.stopLocation()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，保存地图当前的状态
        if (mMapview != null) {
            mMapview.onSaveInstanceState(outState)
        }
    }

    private fun checkLocationPermission(): Boolean {
        return true
    }

}
