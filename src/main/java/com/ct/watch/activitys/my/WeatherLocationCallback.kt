/*
 * On a location fix, fills the weather record with the city, its spelled form and its code. It
 * shows the name that matches the app language, saves the record per device, and then asks the
 * activity for weather for that city.
 */
package com.ct.watch.activitys.my

import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.amap.api.location.AMapLocation
import com.ct.bluetooth.R
import com.ct.bluetooth.utils.LocationManager
import com.ct.bluetooth.utils.SpUtil
import com.ct.watch.utils.Utils

internal class WeatherLocationCallback(private val owner: WeatherClickListener, private val weatherInfo: WeatherInfo) : LocationManager.OnLocationCallback {
    override fun onSuccess(location: AMapLocation) {
        weatherInfo.city = location.city
        // The "市" character is removed before converting, so the spelled form has no suffix.
        weatherInfo.enCity = Utils.chineneToSpell(weatherInfo.city.replace("市", ""))
        // The "lang" resource chooses the label, with the Chinese name for "zh" and the spelled
        // form otherwise.
        if ("zh" == owner.activity.getString(R.string.lang)) {
            owner.activity.findViewById<TextView>(R.id.tv_location).text = weatherInfo.city
        } else {
            owner.activity.findViewById<TextView>(R.id.tv_location).text = weatherInfo.enCity
        }
        weatherInfo.cityCode = location.cityCode
        weatherInfo.isLocation = true
        // The record is saved as JSON under "weather_" plus the device address, so each watch
        // keeps its own location.
        SpUtil.getInstance().setStringValue("weather_" + owner.activity.address, JSONObject.toJSONString(weatherInfo))
        owner.activity.setWeather(location.city)
    }

    /**
     * On failure nothing is updated, so the label and the saved record keep their previous values.
     */
    override fun onFail() {

    }
}
