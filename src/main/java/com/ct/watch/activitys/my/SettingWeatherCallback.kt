/*
 * Turns a weather HTTP response into the watch's today and future weather records and sends both
 * over the device connection for the activity's address. Each entry of the data array is parsed
 * into a FutureBean. The entry dated today is sent at once as today's weather and left out of the
 * future list. The future list is sent after the loop. Nothing is sent when the array is missing
 * or empty.
 */
package com.ct.watch.activitys.my

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.crrepa.ble.conn.bean.CRPFutureWeatherInfo
import com.crrepa.ble.conn.bean.CRPTodayWeatherInfo
import com.ct.bluetooth.http.HttpCallback
import com.ct.watch.utils.DeviceConnectManager
import com.ct.watch.utils.Utils

class SettingWeatherCallback(private val activity: SettingActivity, private val city: String?, context: Context) : HttpCallback(context) {
    override fun onSuccess(code: Int, msg: String, data: String) {
        val jObject = JSONObject.parseObject(data)
        val arr = jObject.getJSONArray("data")
        if (arr != null && !arr.isEmpty()) {
            val weatherInfo = CRPFutureWeatherInfo()
            weatherInfo.future = ArrayList<CRPFutureWeatherInfo.FutureBean?>()
            for (i in arr.indices) {
                var day = arr.getJSONObject(i)
                val date = day.getString("date")
                val pm25 = day.getString("air")
                val high = day.getString("tem1")
                val low = day.getString("tem2")
                val temp = day.getString("tem")
                val wea_img=day.getString("wea_img")
                val info = CRPFutureWeatherInfo.FutureBean()
                // Temperatures may be decimal strings; toFloat then toInt truncates, so "23.7"
                // becomes 23. A missing field throws.
                info.highTemperature = high.toFloat().toInt()
                info.lowTemperature = low.toFloat().toInt()
                // An unmatched wea_img value leaves weatherId at the FutureBean's default, and
                // several values share id 3.
                if (wea_img == "xue") {
                    info.weatherId = 4
                } else if (wea_img == "lei") {
                    info.weatherId = 3
                } else if (wea_img == "shachen") {
                    info.weatherId = 6
                } else if (wea_img == "wu") {
                    info.weatherId = 1
                } else if (wea_img == "bingbao") {
                    info.weatherId = 3
                } else if (wea_img == "yun") {
                    info.weatherId = 0
                } else if (wea_img == "yu") {
                    info.weatherId = 3
                } else if (wea_img == "yin") {
                    info.weatherId = 2
                } else if (wea_img == "qing") {
                    info.weatherId = 5
                }
                if (date != null && Utils.isToday(date)) {
                    val todayWeather = CRPTodayWeatherInfo()
                    todayWeather.weatherId = info.weatherId
                    todayWeather.city = city
                    todayWeather.lunar = ""
                    todayWeather.festival = ""
                    todayWeather.temp = temp.toFloat().toInt()
                    // pm25 must be an integer string; otherwise toInt throws and the remaining
                    // days are not sent.
                    todayWeather.pm25 = pm25.toInt()
                    // The address must be set before the response arrives, and a null connection
                    // skips the send without notice.
                    val conn = DeviceConnectManager.getInstance().get(activity.address!!)
                    conn?.sendTodayWeather(todayWeather)
                } else {
                    weatherInfo.future.add(info)
                }
            }
            val conn = DeviceConnectManager.getInstance().get(activity.address!!)
            conn?.sendFutureWeather(weatherInfo)
        }
    }
}
