/*
 * Mutable holder for one city entry: names, code and two boolean flags.
 */
package com.ct.watch.activitys.my

class WeatherInfo {
    var isChecked = false
    var city: String = ""
    var enCity: String = ""
    var cityCode: String = ""
    var isLocation = true
}
