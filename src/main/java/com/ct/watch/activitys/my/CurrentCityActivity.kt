/*
 * Lets the user pick a city from a letter-indexed list and returns it to the caller with result
 * code 200 and the extras isLocation, city, enCity and cityId. loadData rebuilds the list from
 * NameUtils.cityJson and puts a location entry at row 0, followed by header and city rows sorted
 * by first letter. location fills row 0 from an AMap fix. The search box feeds loadData through
 * mHandler after a one-second pause, and the side LetterIndexView scrolls to a letter's header.
 * Toggling auto location also stores the flag in the saved WeatherInfo JSON.
 */
package com.ct.watch.activitys.my

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.amap.api.location.AMapLocation
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.LocationManager
import com.ct.bluetooth.utils.SpUtil
import com.ct.watch.utils.NameUtils
import com.ct.watch.utils.Utils
import com.ct.watch.widget.LetterIndexView
import java.util.Collections

class CurrentCityActivity : BaseActivity() {

    private var adapter: LetterIndexAdapter? = null
    /**
     * Debounces the search box: a message with what 200 carries the trimmed keyword and runs
     * loadData, and onTextChanged removes any pending message before posting a new one.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 200) {
                loadData(msg.obj as String)
            }
        }
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_current_city;
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        // The address extra is used only as the suffix of the preference key weather_$address; a
        // missing extra gives the key weather_null.
        val address = intent.getStringExtra("address")

        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this)
        adapter = LetterIndexAdapter()
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter

        adapter?.let { cityAdapter ->
            cityAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(
                    baseAdapter: BaseQuickAdapter<*, *>?,
                    view: View,
                    position: Int
                ) {
                    if (view.id == R.id.cb_auto_location) {
                        // Selected means auto location is on. Turning it off clears row 0 back to
                        // an empty, unchecked entry with pinyin #. Turning it on starts a new
                        // location request, whose result fills the same row.
                        if (view.isSelected) {
                            view.isSelected = false
                            val model = baseAdapter?.getItem(position) as LetterIndexModel
                            if (model.itemType == LetterIndexAdapter.ITEM_TYPE_INDEX) {
                                model.name = ""
                                model.isChecked = false
                                model.CityID = ""
                                model.ProID = ""
                                model.pinyin = "#"
                                baseAdapter?.notifyItemChanged(0)
                            }
                        } else {
                            view.isSelected = true
                            location()
                        }
                        // The flag is saved whichever way the toggle went. Stored JSON is parsed
                        // back into WeatherInfo, or a new WeatherInfo is made when nothing is
                        // stored yet; then isLocation is overwritten and the whole object is saved
                        // again.
                        val string =
                            SpUtil.getInstance().getStringValue("weather_$address")
                        var weatherInfo : WeatherInfo ?= null
                        if (TextUtils.isEmpty(string)) {
                            weatherInfo = WeatherInfo()
                        } else {
                            weatherInfo = JSONObject.parseObject(
                                string,
                                WeatherInfo::class.java
                            )
                        }
                        weatherInfo!!.isLocation = view.isSelected
                        SpUtil.getInstance().setStringValue(
                            "weather_$address",
                            JSONObject.toJSONString(weatherInfo)
                        )
                    } else if (view.id == R.id.tv_current) {
                        val cityInfo = baseAdapter?.getItem(position) as LetterIndexModel
                        // An empty name means no location fix has arrived yet, so tapping the
                        // current-city text does nothing.
                        if (TextUtils.isEmpty(cityInfo.name)) {
                            return
                        }
                        val intent = Intent()
                        intent.putExtra("isLocation", true)
                        intent.putExtra("city", cityInfo.name)
                        intent.putExtra("enCity", cityInfo.enName)
                        intent.putExtra("cityId", cityInfo.CityID)
                        setResult(200, intent)
                        finish()
                    }
                }
            })
            cityAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(
                    baseAdapter: BaseQuickAdapter<*, *>?,
                    view: View?,
                    position: Int
                ) {
                    val model = baseAdapter?.getItem(position) as LetterIndexModel
                    if (model.itemType == LetterIndexAdapter.ITEM_TYPE_CONTENT) {
                        val intent = Intent()
                        val  location = baseAdapter?.getItem(0) as LetterIndexModel
                        // isLocation reports whether row 0 holds a located city at pick time, not
                        // whether the picked city is that one. For example, picking a listed city
                        // while row 0 shows a fix still sends true.
                        if (TextUtils.isEmpty(location.name)) {
                            intent.putExtra("isLocation", false)
                        } else {
                            intent.putExtra("isLocation", true)
                        }
                        intent.putExtra("city", model.name)
                        intent.putExtra("enCity", model.enName)
                        intent.putExtra("cityId", model.CityID)
                        setResult(200, intent)
                        finish()
                    }
                }
            })
            cityAdapter.setTextWatcher(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Each keystroke cancels the pending search and schedules a new one 1000 ms
                    // later. Typing three characters quickly therefore runs loadData once, with
                    // all three characters.
                    if (mHandler.hasMessages(200)) {
                        mHandler.removeMessages(200)
                    }
                    val message = Message()
                    message.what = 200
                    message.obj = s.toString().trim()
                    mHandler.sendMessageDelayed(message, 1000)
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
        }

        findViewById<LetterIndexView>(R.id.vLetterIndex).setOnStateChangeListener(object :
            LetterIndexView.OnStateChangeListener {
            override fun onStateChange(l: Int, t: Int, letter: String, pos: Int) {
                val model = LetterIndexModel()
                model.pinyin = letter
                model.name = letter
                var position: Int? = null
                // # is the top index letter and maps to the location row at position 0.
                if (letter == "#") {
                    position = 0
                } else {
                    // Other letters search the adapter data for a model whose pinyin and name both
                    // equal the letter, the way loadData builds header rows. Whether a match is
                    // found depends on LetterIndexModel's equality.
                    position = adapter?.let { cityAdapter ->
                        cityAdapter.data?.let { it.indexOf(model) }
                    }
                }
                position?.let {
                    findViewById<RecyclerView>(R.id.mRecyclerView).scrollToPosition(it)
                    (findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                        it,
                        0
                    )
                }
            }
        })
        // Adds # as the first index letter, to match the location row that loadData places at
        // position 0.
        findViewById<LetterIndexView>(R.id.vLetterIndex).addLetter(0, "#")
        loadData("")
        // Location starts when the screen opens unless the caller passes isLocation false; a
        // missing extra counts as true.
        if (intent.getBooleanExtra("isLocation", true)) {
            location()
        }

    }

    private fun location() {
        LocationManager.getInstance().startLocation(object :
            LocationManager.OnLocationCallback {
            override fun onSuccess(aMapLocation: AMapLocation) {
                // The fix is written into row 0 in place. It survives later searches because
                // loadData reuses data[0] as the first row.
                val location = adapter?.getItem(0)
                if (location != null && location.itemType == LetterIndexAdapter.ITEM_TYPE_INDEX) {
                    location.name = aMapLocation.city
                    location.enName =
                        Utils.chineneToSpell(
                            location.name.replace(
                                "市",
                                ""
                            )
                        ) // 拼音后边带“市”
                    location.isChecked = true
                    // CityID takes the AMap city code and ProID the province, so a located city's
                    // IDs come from AMap, while listed cities take theirs from cityJson.
                    location.CityID = aMapLocation.cityCode
                    location.ProID = aMapLocation.province
                    location.pinyin = "#"
                    adapter?.notifyItemChanged(0)
                }
            }

            override fun onFail() {
                TODO("Not yet implemented")
            }
        })
    }

    private fun loadData(keyword: String) {
        // The full list is parsed again on every call, so each search starts from all cities. A
        // keyword keeps only names that contain it; a keyword matching no name leaves just the
        // location row.
        var city: MutableList<LetterIndexModel> =
            JSONObject.parseArray(NameUtils.cityJson, LetterIndexModel::class.java)
        if (!TextUtils.isEmpty(keyword)) {
            city = city.filterTo(ArrayList()) { it.name.contains(keyword) }
        }
        val pinyins = mutableMapOf<String, LetterIndexModel>()
        // Each city gets its spelled name, and the uppercase first letter of that name as its
        // pinyin. The first city seen for a letter creates the single header row for that letter,
        // and pinyins is keyed by letter so no second header is made.
        for (model in city) {
            model.enName = Utils.chineneToSpell(model.name)
            model.pinyin =
                model.enName.substring(0, 1).toUpperCase()
            model.itemType = LetterIndexAdapter.ITEM_TYPE_CONTENT
            if (pinyins[model.pinyin] == null) {
                val headModel = LetterIndexModel()
                headModel.pinyin = model.pinyin
                headModel.name = model.pinyin
                headModel.itemType = LetterIndexAdapter.ITEM_TYPE_HEADER
                pinyins[model.pinyin] = headModel
            }
        }
        city.addAll(pinyins.values) // 加入分组头数据
        Collections.sort(city, CityPinyinComparator())

        // keep the current location entry at the top
        val model: LetterIndexModel
        // The adapter is assigned before the first loadData call, so the !! holds. After the first
        // load its data is never empty, so later calls always reuse the existing entry.
        if (adapter!!.data.size > 0) {
            model = adapter!!.data[0]
        } else {
            model = LetterIndexModel()
            model.itemType = LetterIndexAdapter.ITEM_TYPE_INDEX
        }
        city.add(0, model)
        adapter?.setNewData(city)

    }

    class CityPinyinComparator : Comparator<LetterIndexModel> {
        /**
         * Orders by pinyin string, for example B before C, and breaks ties on the same letter by
         * itemType. If either pinyin is empty, the two count as equal.
         */
        override fun compare(o1: LetterIndexModel, o2: LetterIndexModel): Int {
            var compareTo = 0
            if (!TextUtils.isEmpty(o1.pinyin) && !TextUtils.isEmpty(o2.pinyin)) {
                compareTo = o1.pinyin.compareTo(o2.pinyin)
                if (compareTo == 0) {
                    compareTo = o1.itemType.compareTo(o2.itemType)
                }
            }
            return compareTo
        }
    }
}
