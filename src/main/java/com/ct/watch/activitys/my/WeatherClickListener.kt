/*
 * Toggles the weather switch and saves the new state into weather settings stored as JSON per
 * device address. Turning it on shows the weather settings. If no city is stored and location is
 * allowed, it starts a location request handled by WeatherLocationCallback; otherwise it shows the
 * stored city and passes it to setWeather. Turning it off hides the settings, and the settings are
 * written back in every case, before any location result arrives.
 */
package com.ct.watch.activitys.my

import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.utils.LocationManager
import com.ct.bluetooth.utils.SpUtil

internal class WeatherClickListener(val activity: SettingActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {


        // The checkbox is flipped by hand here, and every later branch reads this new state.
        activity.findViewById<CheckBox>(R.id.cb_weather).isChecked =
            !activity.findViewById<CheckBox>(R.id.cb_weather).isChecked
        val weatherInfoStr = SpUtil.getInstance()
            .getStringValue("weather_" + activity.address)
        // An empty or missing entry starts from a fresh WeatherInfo; otherwise the stored JSON is
        // parsed.
        val weatherInfo: WeatherInfo? = if (TextUtils.isEmpty(weatherInfoStr)) {
            WeatherInfo()
        } else {
            JSONObject.parseObject(weatherInfoStr, WeatherInfo::class.java)
        }
        weatherInfo!!.isChecked = activity.findViewById<CheckBox>(R.id.cb_weather).isChecked
        if (activity.findViewById<CheckBox>(R.id.cb_weather).isChecked()) {
            activity.findViewById<LinearLayout>(R.id.ll_weather_config).visibility = View.VISIBLE
            // Without a stored city, locate the device first when location is enabled
            if (TextUtils.isEmpty(weatherInfo.city) && weatherInfo.isLocation) {
                LocationManager.getInstance().startLocation(WeatherLocationCallback(this, weatherInfo))

            } else {
                // The lang string picks the label: "zh" shows city and any other language shows
                // enCity, while setWeather always receives city.
                if ("zh" == activity.getString(R.string.lang)) {
                    activity.findViewById<TextView>(R.id.tv_location).text = weatherInfo.city
                } else {
                    activity.findViewById<TextView>(R.id.tv_location).text = weatherInfo.enCity
                }
                activity.setWeather(weatherInfo.city)
            }
        } else {
            activity.findViewById<LinearLayout>(R.id.ll_weather_config).visibility = View.GONE
        }
        SpUtil.getInstance().setStringValue(
            "weather_" + activity.address,
            JSONObject.toJSONString(weatherInfo)
        )
    }
}
