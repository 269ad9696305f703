/*
 * Shifts a latitude and longitude pair by a small rotation and offset, returning an AMap LatLng.
 */
package com.ct.bluetooth.utils

import com.amap.api.maps.model.LatLng
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object MapUtil {
    private const val X_PI = Math.PI * 3000.0 / 180.0

    /**
     * 火星坐标系 (GCJ-02) 转百度坐标系 (BD-09)
     */
    fun gcj02ToBd09(lat: Double, lon: Double): LatLng {
        val z = sqrt(lon * lon + lat * lat) + 0.00002 * sin(lat * X_PI)
        val theta = atan2(lat, lon) + 0.000003 * cos(lon * X_PI)
        // Example: lat 0 and lon 0 give z 0 and theta 0.000003, so the result is latitude 0.006,
        // longitude 0.0065.
        return LatLng(z * sin(theta) + 0.006, z * cos(theta) + 0.0065)
    }
}
