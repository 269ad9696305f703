/*
 * Settings screen for one connected watch, chosen by the "address" extra. On start it asks the
 * device for its current settings through callback objects that hold this activity, and each row
 * is wired so a tap flips its checkbox and sends the new value to the device through
 * DeviceConnectManager. Values chosen in pickers are kept as view tags, which setDrinkInfo and
 * submitPhysiologicalCycle read back to build the device payloads. Sub-screens open for results
 * under request codes 200 to 203, and onActivityResult sends what they return to the device or to
 * the weather entry stored in SpUtil.
 */
package com.ct.watch.activitys.my

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.crrepa.ble.conn.bean.CRPDrinkWaterPeriodInfo
import com.crrepa.ble.conn.bean.CRPPeriodTimeInfo
import com.crrepa.ble.conn.bean.CRPPhysiologcalPeriodInfo
import com.crrepa.ble.conn.bean.CRPSedentaryReminderPeriodInfo
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.DpUtil
import com.ct.bluetooth.utils.ScreenDimenUtil
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import com.ct.bluetooth.widget.CustomDialog
import com.ct.watch.utils.DeviceConnectManager
import com.ct.watch.utils.queryBatterySaving
import com.ct.watch.widget.WheelDialogView

import java.util.Date
import java.util.stream.Collectors

import kotlin.jvm.internal.Ref

class SettingActivity : BaseActivity() {
    /**
     * Handler bound to the main looper, so anything posted through it runs on the UI thread, where
     * the views can be touched.
     */
    internal val mHandler = Handler(Looper.getMainLooper())
    var mCRPTimeSystemType: Int = 0
    /**
     * Assigned from the launching intent before any listener or query exists. It is the key for
     * the DeviceConnectManager lookup and for the SpUtil entry "weather_<address>", so every
     * handler below depends on it.
     */
    lateinit var address: String

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_setting
    }

    @SuppressLint("SetTextI18n")
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)

        // The !! makes a launch without an "address" extra fail here with a NullPointerException
        // instead of later inside a listener.
        address = intent.getStringExtra("address")!!
        // Each query passes a callback that holds this activity. The device answers
        // asynchronously, so rows show their layout defaults until the replies arrive.
        DeviceConnectManager.getInstance().get(address)?.queryTimeSystem(TimeSystemCallback(this))
        DeviceConnectManager.getInstance().get(address)?.queryTimingMeasureHeartRate(TimingMeasureHeartRateCallback(this))
        // This first listener opens the screen-on time picker without current values.
        // setScreenTime later replaces it with one that passes the device's times.
        findViewById<LinearLayout>(R.id.ll_fanwan_on_screen_time).setOnClickListener {
            val intent = Intent(this, ScreenOnTimeActivity::class.java)
            startActivityForResult(intent, 201)
        }
        findViewById<LinearLayout>(R.id.ll_timeFormat).setOnClickListener(TimeFormatClickListener(this))
        DeviceConnectManager.getInstance().get(address)?.querySedentaryReminder(SedentaryReminderCallback(this))
        findViewById<LinearLayout>(R.id.ll_jiuzuo).setOnClickListener {
            findViewById<CheckBox>(R.id.cb_jiuzuo).isChecked = !findViewById<CheckBox>(R.id.cb_jiuzuo).isChecked
            // The new checkbox state is sent first. Turning the option on also sends a fixed
            // window with start hour 10, end hour 22 and period 10, while turning it off sends
            // only the disable.
            DeviceConnectManager.getInstance().get(address)?.sendSedentaryReminder(findViewById<CheckBox>(R.id.cb_jiuzuo).isChecked)
            if (findViewById<CheckBox>(R.id.cb_jiuzuo).isChecked) {
                val crpSedentaryReminderPeriodInfo = CRPSedentaryReminderPeriodInfo()
                crpSedentaryReminderPeriodInfo.setStartHour(10.toByte())
                crpSedentaryReminderPeriodInfo.setEndHour(22.toByte())
                crpSedentaryReminderPeriodInfo.setPeriod(10.toByte())
                DeviceConnectManager.getInstance().get(address)?.sendSedentaryReminderPeriod(crpSedentaryReminderPeriodInfo)
            }
        }
        // Asks the device to identify itself and shows the search_phone toast at once, without
        // waiting for a reply.
        findViewById<LinearLayout>(R.id.ll_find).setOnClickListener { DeviceConnectManager.getInstance().get(address)?.findDevice();ToastUtil.show(getString(R.string.search_phone)) }
        findViewById<LinearLayout>(R.id.ll_factory_setting).setOnClickListener(FactoryResetClickListener(this))
        DeviceConnectManager.getInstance().get(address)?.queryDisplayTime(DisplayTimeCallback(this))
        findViewById<LinearLayout>(R.id.ll_screen_time).setOnClickListener(ScreenTimeClickListener(this))
        // Opens the do-not-disturb editor seeded with 12:00 to 12:00; its result comes back under
        // request code 200.
        findViewById<LinearLayout>(R.id.ll_dnd).setOnClickListener { startDnd(12, 0, 12, 0) }
        // IntRef is a mutable int box, so the callback can change a value that outlives this call.
        // Each of the two quick-view queries gets its own box.
        val quickViewFlag = Ref.IntRef()
        DeviceConnectManager.getInstance().get(address)?.queryQuickView(QuickViewCallback(this, quickViewFlag))
        val quickViewTimeFlag = Ref.IntRef()
        DeviceConnectManager.getInstance().get(address)?.queryQuickViewTime(PeriodTimeCallback(this, quickViewTimeFlag))
        // The time row and its divider are shown only while this option is checked, and the new
        // state is then sent to the device.
        findViewById<LinearLayout>(R.id.ll_fanwan_on_screen).setOnClickListener {
            findViewById<CheckBox>(R.id.cb_fanwan_on_screen).isChecked = !findViewById<CheckBox>(R.id.cb_fanwan_on_screen).isChecked
            if (findViewById<CheckBox>(R.id.cb_fanwan_on_screen).isChecked) {
                findViewById<View>(R.id.v_fanwan_on_screen_time).visibility= View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_fanwan_on_screen_time).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.v_fanwan_on_screen_time).visibility= View.GONE
                findViewById<LinearLayout>(R.id.ll_fanwan_on_screen_time).visibility = View.GONE
            }
            DeviceConnectManager.getInstance().get(address)?.sendQuickView(findViewById<CheckBox>(R.id.cb_fanwan_on_screen).isChecked)
        }

        // Weather settings are stored per device as a JSON WeatherInfo string. An empty value
        // means nothing was saved, so the section stays hidden and unchecked.
        var weatherInfoStr = SpUtil.getInstance().getStringValue("weather_$address")
        if (TextUtils.isEmpty(weatherInfoStr)) {
            findViewById<LinearLayout>(R.id.ll_weather_config).visibility = View.GONE
            findViewById<CheckBox>(R.id.cb_weather).isChecked = false
        } else {
            val weatherInfo = JSONObject.parseObject(weatherInfoStr, WeatherInfo::class.java)
            findViewById<CheckBox>(R.id.cb_weather).isChecked = weatherInfo.isChecked
            // The lang resource picks the label: "zh" shows city and any other value shows enCity.
            // The weather request below always uses city.
            if ("zh" == getString(R.string.lang)) {
                findViewById<TextView>(R.id.tv_location).text = weatherInfo.city
            } else {
                findViewById<TextView>(R.id.tv_location).text = weatherInfo.enCity
            }
            if (findViewById<CheckBox>(R.id.cb_weather).isChecked) {
                findViewById<LinearLayout>(R.id.ll_weather_config).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_weather_config).visibility = View.GONE
            }
            setWeather(weatherInfo.city)
        }
        findViewById<LinearLayout>(R.id.ll_city).setOnClickListener {
            val intent = Intent(this, CurrentCityActivity::class.java)
            intent.putExtra("address", address)
            var weatherInfoStr = SpUtil.getInstance().getStringValue("weather_$address")
            // Tells the city picker whether location mode was last chosen. With nothing stored it
            // gets the default of a new WeatherInfo.
            val isLocation = if (TextUtils.isEmpty(weatherInfoStr)) {
                WeatherInfo().isLocation
            } else {
                JSONObject.parseObject(weatherInfoStr, WeatherInfo::class.java).isLocation
            }
            intent.putExtra("isLocation", isLocation)
            startActivityForResult(intent, 202)
        }
        findViewById<LinearLayout>(R.id.ll_weather).setOnClickListener(WeatherClickListener(this))
        DeviceConnectManager.getInstance().get(address)?.queryMaxHeartRate(MaxHeartRateCallback(this))
        findViewById<LinearLayout>(R.id.ll_zhouqi).setOnClickListener(ZhouqiClickListener(this))
        findViewById<LinearLayout>(R.id.ll_jingqi).setOnClickListener(JingqiClickListener(this))
        findViewById<LinearLayout>(R.id.ll_warn_time).setOnClickListener(WarnTimeClickListener(this))
        findViewById<LinearLayout>(R.id.ll_last_warn_date).setOnClickListener(LastStartTimeClickListener(this))
        DeviceConnectManager.getInstance().get(address)?.queryPhysiologcalPeriod(PhysiologicalPeriodCallback(this))
        // Turning this off hides its settings, sets the reminder mask tag to 0 and submits, so the
        // device gets the cycle with no reminders. Turning it on only reveals the settings and
        // sends nothing here.
        findViewById<LinearLayout>(R.id.ll_shenglizhouqi).setOnClickListener {
            findViewById<CheckBox>(R.id.cb_shenglizhouqi).isChecked = !findViewById<CheckBox>(R.id.cb_shenglizhouqi).isChecked
            if (findViewById<CheckBox>(R.id.cb_shenglizhouqi).isChecked) {
                findViewById<LinearLayout>(R.id.ll_shenglizhouqi_config).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_shenglizhouqi_config).visibility = View.GONE
                findViewById<TextView>(R.id.tv_warn_mode).tag = 0
                submitPhysiologicalCycle()
            }
        }
        findViewById<LinearLayout>(R.id.ll_heart_rate_limit).setOnClickListener {
            findViewById<CheckBox>(R.id.cb_heart_rate).isChecked = !findViewById<CheckBox>(R.id.cb_heart_rate).isChecked
            if (findViewById<CheckBox>(R.id.cb_heart_rate).isChecked) {
                findViewById<LinearLayout>(R.id.ll_heart_rate_limit_config).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_heart_rate_limit_config).visibility = View.GONE
            }
            // The upper limit comes from the tv_heart_top tag and falls back to 75 when that tag
            // is unset. It is narrowed to a byte and sent together with the new enable state.
            DeviceConnectManager.getInstance().get(address)?.setMaxHeartRate(if (findViewById<TextView>(R.id.tv_heart_top).tag == null) 75.toByte() else (findViewById<TextView>(R.id.tv_heart_top).tag as Int).toByte(), findViewById<CheckBox>(R.id.cb_heart_rate).isChecked)

        }
        findViewById<LinearLayout>(R.id.ll_heart_top).setOnClickListener(HeartRateUpperLimitClickListener(this))
        DeviceConnectManager.getInstance().get(address)?.queryDrinkWaterReminderPeriod(DrinkWaterPeriodCallback(this))
        findViewById<LinearLayout>(R.id.ll_drink).setOnClickListener {
            findViewById<CheckBox>(R.id.cb_drink).isChecked = !findViewById<CheckBox>(R.id.cb_drink).isChecked
            val info = CRPDrinkWaterPeriodInfo()
            info.setEnable(findViewById<CheckBox>(R.id.cb_drink).isChecked)
            DeviceConnectManager.getInstance().get(address)?.sendDrinkWaterReminder(info)
        }
        findViewById<LinearLayout>(R.id.ll_warn_mode).setOnClickListener {
            val intent = Intent(this, WarnModeActivity::class.java)
            intent.putExtra("mode", if (findViewById<TextView>(R.id.tv_warn_mode).tag == null) 0 else findViewById<TextView>(R.id.tv_warn_mode).tag as Int)
            startActivityForResult(intent, 203)
        }
        // queryBatterySaving is an extension function imported from com.ct.watch.utils, not a
        // method of the manager's returned object.
        DeviceConnectManager.getInstance().get(address).queryBatterySaving(BatterySavingCallback(this))
        findViewById<LinearLayout>(R.id.ll_shengdian).setOnClickListener { findViewById<CheckBox>(R.id.cb_shengdian).isChecked = !findViewById<CheckBox>(R.id.cb_shengdian).isChecked;DeviceConnectManager.getInstance().get(address)?.sendBatterySaving(findViewById<CheckBox>(R.id.cb_shengdian).isChecked) }

        // The drink-water period is queried a second time here, with DrinkWaterEnableCallback
        // handling the reply.
        DeviceConnectManager.getInstance().get(address)?.queryDrinkWaterReminderPeriod(DrinkWaterEnableCallback(this))
        findViewById<LinearLayout>(R.id.ll_drink_start_time).setOnClickListener(DrinkStartTimeClickListener(this))
        findViewById<LinearLayout>(R.id.ll_drink_count).setOnClickListener(DrinkCountClickListener(this))
        findViewById<LinearLayout>(R.id.ll_drink_interval).setOnClickListener(DrinkIntervalClickListener(this))
        // A view keeps only one click listener, so this replaces the ll_drink listener set above.
        // A tap now flips the checkbox and sends the full period through setDrinkInfo.
        findViewById<LinearLayout>(R.id.ll_drink).setOnClickListener {
            findViewById<CheckBox>(R.id.cb_drink).isChecked = !findViewById<CheckBox>(R.id.cb_drink).isChecked
            setDrinkInfo()
        }
        findViewById<LinearLayout>(R.id.ll_heart_rate).setOnClickListener(HeartRateClickListener(this))
    }

    fun setWeather(city: String) {
        // Removes every 市 and 区 character from the name sent in the query. The unstripped city is
        // still passed to SettingWeatherCallback.
        val cityName = city.replace("市", "").replace("区", "")
        val headers: MutableMap<String, String> = HashMap()
        // GET request tagged "weather", with unescape=1, version=v9, the app credentials and the
        // city as query parameters. An empty header map is passed.
        HttpClient.getInstance()
            .get(
                HttpUrl.weather + "?unescape=1&version=v9" + "&appid=YOUR_APP_ID&appsecret=YOUR_APP_SECRET"+"&city="+cityName,
                headers,
                "weather"
            )
            .execute(
                SettingWeatherCallback(
                    this,
                    city,
                    this
                )
            )
    }

    /**
     * Builds the whole drink-water period from the checkbox and the view tags, with each missing
     * tag sent as 0, and shows the config section only while enabled. Example: count tag 8,
     * interval tag 60 and start tags 9 and 30 send count 8, period 60 and a start of 9:30.
     */
    internal fun setDrinkInfo() {
        val drinkWaterPeriodInfo = CRPDrinkWaterPeriodInfo()
        if (findViewById<CheckBox>(R.id.cb_drink).isChecked) {
            drinkWaterPeriodInfo.setEnable(true)
            findViewById<LinearLayout>(R.id.ll_drink_config).visibility = View.VISIBLE

        } else {
            drinkWaterPeriodInfo.setEnable(false)
            findViewById<LinearLayout>(R.id.ll_drink_config).visibility = View.GONE
        }
        drinkWaterPeriodInfo.setCount(if (findViewById<TextView>(R.id.tv_drink_count).tag == null) 0 else findViewById<TextView>(R.id.tv_drink_count).tag as Int)
        drinkWaterPeriodInfo.setPeriod(if (findViewById<TextView>(R.id.tv_drink_interval).tag == null) 0 else findViewById<TextView>(R.id.tv_drink_interval).tag as Int)
        // The start time lives on one view under two keys: R.string.tag_1 holds the hour and
        // R.string.tag_2 holds the minute.
        drinkWaterPeriodInfo.setStartHour(if (findViewById<TextView>(R.id.tv_drink_start_time).getTag(R.string.tag_1) == null) 0 else findViewById<TextView>(R.id.tv_drink_start_time).getTag(R.string.tag_1) as Int)
        drinkWaterPeriodInfo.setStartMinute(if (findViewById<TextView>(R.id.tv_drink_start_time).getTag(R.string.tag_2) == null) 0 else findViewById<TextView>(R.id.tv_drink_start_time).getTag(R.string.tag_2) as Int)
        DeviceConnectManager.getInstance().get(address)?.sendDrinkWaterReminder(drinkWaterPeriodInfo)
    }

    @SuppressLint("SetTextI18n")
    fun setScreenTime(timeInfo: CRPPeriodTimeInfo?) {
        // Equal start and end times mean the window covers the whole day, so it is shown with the
        // all_day string.
        if (timeInfo != null && timeInfo.startHour == timeInfo.endHour && timeInfo.startMinute == timeInfo.endMinute)
            findViewById<TextView>(R.id.tv_fanwan_time).text = getString(R.string.all_day)
        else {
            var startH = timeInfo!!.startHour
            var endH = timeInfo.endHour
            var startM = timeInfo.startMinute
            var endM = timeInfo.endMinute
            // Pads each part to two digits: start 7:05 and end 22:30 give "07:05-22:30".
            var hoursL = if (startH < 10) "0$startH" else "$startH"
            var hoursH = if (endH < 10) "0$endH" else "$endH"
            var minutesL = if (startM < 10) "0$startM" else "$startM"
            var minutesH = if (endM < 10) "0$endM" else "$endM"
            findViewById<TextView>(R.id.tv_fanwan_time).text = "$hoursL:$minutesL-$hoursH:$minutesH"
        }
        // Replaces the earlier listener so the picker opens on the times just shown and receives
        // the device address.
        findViewById<LinearLayout>(R.id.ll_fanwan_on_screen_time).setOnClickListener {
            val intent = Intent(this, ScreenOnTimeActivity::class.java)
            intent.putExtra("startH", timeInfo!!.startHour)
            intent.putExtra("startM", timeInfo.startMinute)
            intent.putExtra("endH", timeInfo.endHour)
            intent.putExtra("endM", timeInfo.endMinute)
            intent.putExtra("address", address)
            startActivityForResult(intent, 201)
        }
    }

    /**
     * Launches DndActivity with the given window and the address under request code 200. The
     * result branch then reads the window back from the device rather than from returned extras.
     */
    internal fun startDnd(startH: Int, startM: Int, endH: Int, endM: Int) {
        val intent = Intent(this, DndActivity::class.java)
        intent.putExtra("startH", startH)
        intent.putExtra("startM", startM)
        intent.putExtra("endH", endH)
        intent.putExtra("address", address)
        intent.putExtra("endM", endM)
        startActivityForResult(intent, 200)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch needs result code 200 and non-null data. Any other result, such as a
        // cancelled picker, is ignored.
        if (requestCode == 200 && resultCode == 200 && data != null) {
            // Reads the saved do-not-disturb window back from the device, and
            // SettingPeriodTimeCallback handles the reply.
            DeviceConnectManager.getInstance().get(address)?.queryDoNotDistrubTime(
                SettingPeriodTimeCallback(
                    this
                )
            )
        } else if (requestCode == 201 && resultCode == 200 && data != null) {
            // A missing extra becomes 0. If all four are missing the window is 00:00 to 00:00,
            // which setScreenTime shows as all day.
            val startH = data.getIntExtra("startH", 0)
            val startM = data.getIntExtra("startM", 0)
            val endH = data.getIntExtra("endH", 0)
            val endM = data.getIntExtra("endM", 0)
            val crpPeriodTimeInfo = CRPPeriodTimeInfo()
            crpPeriodTimeInfo.setStartHour(startH)
            crpPeriodTimeInfo.setStartMinute(startM)
            crpPeriodTimeInfo.setEndHour(endH)
            crpPeriodTimeInfo.setEndMinute(endM)
            // Sends the window to the device and then updates the label at once, without waiting
            // for the device to confirm.
            DeviceConnectManager.getInstance().get(address)?.sendQuickViewTime(crpPeriodTimeInfo)
            setScreenTime(crpPeriodTimeInfo)
        } else if (requestCode == 202 && resultCode == 200 && data != null) {
            val isLocation = data.getBooleanExtra("isLocation", true)
            val city = data.getStringExtra("city")
            val enCity = data.getStringExtra("enCity")
            val cityId = data.getStringExtra("cityId")
            var weatherInfoStr = SpUtil.getInstance().getStringValue("weather_$address")
            // Merging into the stored entry keeps fields the picker does not return, such as the
            // checkbox state, before the entry is saved back.
            val bean: WeatherInfo = if (TextUtils.isEmpty(weatherInfoStr)) {
                WeatherInfo()
            } else {
                JSONObject.parseObject(weatherInfoStr, WeatherInfo::class.java)
            }
            bean.isLocation = isLocation
            bean.city = city
            bean.enCity = enCity
            bean.cityCode = cityId
            if ("zh" == getString(R.string.lang)) {
                findViewById<TextView>(R.id.tv_location).text = city
            } else {
                findViewById<TextView>(R.id.tv_location).text = enCity
            }
            SpUtil.getInstance().setStringValue("weather_$address", JSONObject.toJSONString(bean))
            // Requests weather for the newly chosen city, using the Chinese name as on startup.
            setWeather(bean.city)
        } else if (requestCode == 203 && resultCode == 200 && data != null) {
            // Stores the chosen reminder mask on tv_warn_mode, where submitPhysiologicalCycle
            // reads it, and then tries to submit.
            findViewById<TextView>(R.id.tv_warn_mode).setTag(data.getIntExtra("mode", 0))
            submitPhysiologicalCycle()
        }
    }

    /**
     * Shows a bottom dialog with a wheel that starts at defaultIndex. Confirm reports the dataList
     * entry at the wheel's index, so the wheel rows and dataList must keep the same length and
     * order.
     */
    fun showWheelDialog(
        dataList: List<ListItem?>?,
        defaultIndex: Int, title: String, onSelectListener: OnSelectListener) {
        val dialogView = View.inflate(this, R.layout.watch_dialog_wheel, null)
        // The dialog is as wide as the screen minus 20dp and as tall as its content.
        val bottomDialog = CustomDialog(this, dialogView, Gravity.BOTTOM, ScreenDimenUtil.getScreenWdith() - DpUtil.dp2px(this, 20), ViewGroup.LayoutParams.WRAP_CONTENT, R.style.dialog)
        bottomDialog.show()
        dialogView.findViewById<TextView>(R.id.tv_title).setText(title)
        dialogView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            bottomDialog.dismiss()
        }
        val wheelView = dialogView.findViewById<WheelDialogView>(R.id.dwdv_dialog)
        // Each wheel row is built from the entry's item value; a null entry gives a row built from
        // null.
        wheelView.setItems(dataList!!.stream().map { item -> WheelDialogItem(item?.item) }.collect(Collectors.toList()))
        wheelView.setSeletion(defaultIndex)

        dialogView.findViewById<Button>(R.id.btn_sure).setOnClickListener {
            // Confirm hands the selected row's item and index to the listener and closes.
            onSelectListener.onSelect(dataList[wheelView.seletedIndex], wheelView.seletedIndex)
            bottomDialog.dismiss()
        }
    }

    /**
     * Returns without sending until all six values exist as tags, so the device only gets a
     * complete cycle. For example, with no last start date picked yet the call does nothing.
     */
    internal fun submitPhysiologicalCycle() {
        if (findViewById<TextView>(R.id.tv_zhouqi).tag == null ||
            findViewById<TextView>(R.id.tv_jingqi).tag == null ||
            findViewById<TextView>(R.id.tv_last_warn_date).tag == null ||
            findViewById<TextView>(R.id.tv_warn_mode).tag == null ||
            findViewById<TextView>(R.id.tv_warn_time).getTag(R.string.tag_1) == null ||
            findViewById<TextView>(R.id.tv_warn_time).getTag(R.string.tag_2) == null
        ) return
        val physiologicalPeriodInfo = CRPPhysiologcalPeriodInfo()
        physiologicalPeriodInfo.setPhysiologcalPeriod(findViewById<TextView>(R.id.tv_zhouqi).tag as Int)
        physiologicalPeriodInfo.setMenstrualPeriod(findViewById<TextView>(R.id.tv_jingqi).tag as Int)
        // The last-date tag is a Long of milliseconds since the epoch, and it is turned into a
        // Date.
        physiologicalPeriodInfo.startDate = Date(findViewById<TextView>(R.id.tv_last_warn_date).tag as Long)
        physiologicalPeriodInfo.setReminderHour(findViewById<TextView>(R.id.tv_warn_time).getTag(R.string.tag_1) as Int)
        physiologicalPeriodInfo.setReminderMinute(findViewById<TextView>(R.id.tv_warn_time).getTag(R.string.tag_2) as Int)
        // warn mode is a bit mask of the reminders below
        var value = findViewById<TextView>(R.id.tv_warn_mode).tag as Int
        // Bits are taken from the highest down by subtraction. Mode 13 (8+4+1) sets the
        // ovulation-end, ovulation-day and menstrual reminders and leaves isOvulationReminder
        // false.
        if (value >= 8) {
            value -= 8
            physiologicalPeriodInfo.isOvulationEndReminder = true
        }
        if (value >= 4) { //排卵日
            value -= 4
            physiologicalPeriodInfo.isOvulationDayReminder = true
        }
        if (value >= 2) {
            value -= 2
            physiologicalPeriodInfo.isOvulationReminder = true
        }
        if (value >= 1) {//经期
            value -= 1
            physiologicalPeriodInfo.isMenstrualReminder = true
        }
        DeviceConnectManager.getInstance().get(address)?.sendPhysiologcalPeriod(physiologicalPeriodInfo)
        // The period row is bound only after a submit that passed the check. It passes the sent
        // info as JSON, so PeriodActivity opens with the values last sent.
        findViewById<LinearLayout>(R.id.ll_period).setOnClickListener {
            val intent = Intent(this, PeriodActivity::class.java)
            intent.putExtra("info", JSONObject.toJSONString(physiologicalPeriodInfo))
            startActivity(intent)
        }

    }


}
