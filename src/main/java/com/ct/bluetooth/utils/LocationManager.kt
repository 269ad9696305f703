/*
 * Singleton that runs one-shot high-accuracy location requests with AMapLocationClient. The result
 * goes to the caller's OnLocationCallback. The single client field is shared state. startLocation
 * destroys and rebuilds it on each call. stopLocation halts it, and onDestroy also releases it and
 * sets the field to null. A later startLocation still works after onDestroy because it creates a
 * new client.
 */
package com.ct.bluetooth.utils

import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.ct.bluetooth.application.myApplication

object LocationManager {

    private const val TAG = "LocationManager"

    fun getInstance() = this

    /**
     * Built when the object is first used, so myApplication.sInstance must already be set at that
     * point.
     */
    private var mLocationClient: AMapLocationClient? = AMapLocationClient(myApplication.sInstance)

    interface OnLocationCallback {
        fun onSuccess(location: AMapLocation)
        fun onFail()
    }

    fun startLocation(callback: OnLocationCallback?) {
        // A null callback is logged, and no request is started.
        if (callback == null) {
            Log.e(TAG, "Callback is null")
            return
        }
        // A new client replaces the current one, destroyed first, on every call.
        mLocationClient?.onDestroy()
        mLocationClient = AMapLocationClient(myApplication.sInstance)
        val option = AMapLocationClientOption().apply {
            // The request delivers a single fix, and isOnceLocationLatest asks for the most recent
            // position.
            isOnceLocation = true
            isOnceLocationLatest = true
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        }
        mLocationClient?.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                if (location != null) {
                    // Error code 0 is treated as success; any other code or a null location is
                    // logged and reported through onFail.
                    if (location.errorCode == 0) {
                        callback.onSuccess(location)
                    } else {
                        Log.e(
                            TAG,
                            "location Error, ErrCode:" +
                                    location.errorCode + ", errInfo:" + location.errorInfo
                        )
                        callback.onFail()
                    }
                } else {
                    Log.e(TAG, "Received null location")
                    callback.onFail()
                }
            }
        })
        mLocationClient?.setLocationOption(option)
        mLocationClient?.startLocation()
    }

    fun stopLocation() {
        mLocationClient?.stopLocation()
    }

    fun onDestroy() {
        stopLocation()
        mLocationClient?.onDestroy()
        // Clearing the field makes stopLocation a no-op until startLocation creates a new client.
        mLocationClient = null
    }
}
