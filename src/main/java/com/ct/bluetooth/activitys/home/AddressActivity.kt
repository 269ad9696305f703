/*
 * Shows a form for adding or editing a delivery address and posts it to the server. The type extra
 * picks the title, and type 2 also loads the saved address. The region is entered either through a
 * three-level province, city and area picker built from a bundled JSON file when the language
 * resource is "zh", or otherwise through a text field that supplies only the province. The
 * province, city and area fields are shared state written by the loader, the picker and the text
 * field, and read when saving. Saving goes to the edit endpoint when an address id is present and
 * to the add endpoint otherwise.
 */
package com.ct.bluetooth.activitys.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.bean.RegionBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.JsonReadUtil
import com.ct.bluetooth.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_home_edit_address.*

class AddressActivity : BaseActivity() {
    // These three lists run in parallel for the picker: options2Items[i] holds the cities of
    // province i and options3Items[i][j] the areas of city j in province i, so all three must be
    // filled in the same order.
    var options1Items: MutableList<RegionBean> = ArrayList()
    var options2Items: MutableList<List<RegionBean>> = ArrayList()
    var options3Items: MutableList<List<List<RegionBean>>> = ArrayList()
    lateinit var address_id: String

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_home_edit_address
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        // Type defaults to 1 (add); only 2 triggers loading the existing address.
        val type = intent.getIntExtra("type", 1)
        address_id = intent.getStringExtra("address_id")
        if (type == 1) {
            titleView.text = getString(R.string.add_address)
        }
        if (type == 2) {
            addressinfo()
            titleView.text = getString(R.string.edit_address)
        }
        if ("zh" == getString(R.string.lang)) {
            tv_get_p_v_c.visibility = View.VISIBLE
            et_get_p.visibility = View.GONE

        } else {
            tv_get_p_v_c.visibility = View.GONE
            et_get_p.visibility = View.VISIBLE
        }
        //获取JSON字符串，并解析成对象
        val jsonObject = JSON.parseObject(JsonReadUtil.getJsonStr(mContext, "allcity.json"))
        val dataJSON = jsonObject.getJSONObject("data")         //获取data对象数据
        val regionlist = dataJSON.getString("region")     //获取regionList
        //解析成一级数据
        options1Items = JSON.parseArray(regionlist, RegionBean::class.java).toMutableList()
        //解析二级数据
        for (i in options1Items.indices) {
            //循环获取每个一级数据下的二级数据
            val cities = JSON.parseArray(options1Items[i].region, RegionBean::class.java).toMutableList()
            // 解析三级数据
            val areasOfCities: MutableList<List<RegionBean>> = ArrayList()
            for (j in cities.indices) {
                val cityRegion = cities[j].region
                // 获取每个二级数据下的三级数据
                val areas = JSON.parseArray(cityRegion, RegionBean::class.java)
                // One area list is added per city, keeping options3Items[i][j] aligned with
                // options2Items[i][j].
                areasOfCities.add(areas)
            }
            options2Items.add(cities)
            options3Items.add(areasOfCities)
        }

        tv_get_p_v_c.setOnClickListener {
            showPickerView()
        }
        et_get_p.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // In "zh" mode typing changes nothing here, because the picker sets the region; in
                // other languages only province follows the text, while city and area keep any
                // earlier values.
                if ("zh" == getString(R.string.lang)) {
                } else {
                    province = s.toString()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        tv_add.setOnClickListener { addressadd() }
    }


    // Start empty, so a new address fails the save check until a region is chosen or typed.
    var province = ""
    var city = ""
    var area = ""
    fun addressinfo() {
        val map: MutableMap<Any, Any> = HashMap()
        // Asks the server for one address by id and fills the form from the JSON object in data.
        map["address_id"] = address_id
        HttpClient.instance
                .postUpJson(HttpUrl.addressinfo, map, "addressinfo")
                .execute(object : HttpCallback(this@AddressActivity) {
                    override fun onRequestFailed(exception: Throwable) {
                        // The error text language follows the same lang resource used to choose
                        // the region input.
                        if ("zh" == getString(R.string.lang)) {
                            ToastUtil.show("网络异常")
                        } else {
                            ToastUtil.show("Network exception")
                        }
                    }

                    public override fun onSuccess(code: Int, msg: String, data: String) {
                        val parse = JSON.parseObject(data)
                        val name = parse.getString("name")
                        val phone = parse.getString("phone")
                        // Filling province, city and area here lets an unchanged edit pass the
                        // empty-province check on save. The picker's view shows the whole region;
                        // the free-text field shows only the province, the one part it edits.
                        province = parse.getString("province")
                        city = parse.getString("city")
                        area = parse.getString("area")
                        val address = parse.getString("address")
                        ed_name.setText(name)
                        ed_phone.setText(phone)
                        ed_address.setText(address)
                        tv_get_p_v_c.setText("$province $city $area")
                        et_get_p.setText(province)
                    }


                })
    }

    fun addressadd() {
        val map: MutableMap<Any, Any> = HashMap()
        // The literal 1 is sent as is; the map is built before validation, so nothing is sent when
        // the check below returns.
        map["fault"] = 1
        map["name"] = ed_name.text.toString()
        map["phone"] = ed_phone.text.toString()
        map["province"] = province
        map["city"] = city
        map["area"] = area
        map["address"] = ed_address.text.toString()
        // Only province is checked; name, phone, city, area and the street address may be empty.
        if (TextUtils.isEmpty(province)) {
            if ("zh" == getString(R.string.lang)) {
                ToastUtil.show("请选择所在地区")
            } else {
                ToastUtil.show("Please enter your region")
            }
            return
        }
        var url = HttpUrl.addressadd
        // An empty or missing address id means a new address, so no id is sent and the add
        // endpoint is used.
        if (!TextUtils.isEmpty(address_id)) {
            map["address_id"] = address_id
            url = HttpUrl.addressedit
        }
        HttpClient.instance
                .postUpJson(url, map, "address")
                .execute(object : HttpCallback(this@AddressActivity) {
                    override fun onRequestFailed(exception: Throwable) {
                        if ("zh" == getString(R.string.lang)) {
                            ToastUtil.show("网络异常")
                        } else {
                            ToastUtil.show("Network exception")
                        }
                    }

                    public override fun onSuccess(code: Int, msg: String, data: String) {
                        // The server message is always shown; a code of 0 keeps the form open, and
                        // any other code closes the screen.
                        if (code == 0) {
                            ToastUtil.show(msg)
                        } else {
                            ToastUtil.show(msg)
                            finish()
                        }
                    }


                })
    }

    //条件选择器
    fun showPickerView() { // 弹出选择器：选项
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(mContext!!.window.peekDecorView()?.getWindowToken(), 0)
        // The listener gets one index per level, e.g. (2, 0, 3) means area 3 of city 0 of province
        // 2, read from the three parallel lists.
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            tv_get_p_v_c.text = (options1Items[options1].name + "  "
                    + options2Items[options1][option2].name + "  "
                    + options3Items[options1][option2][options3].name)
            //返回的分别是三个级别的选中位置
            province = options1Items[options1].name
            city = options2Items[options1][option2].name
            area = options3Items[options1][option2][options3].name
        })
                .setTitleText(getString(R.string.city_selection))
                .setSubmitText(getString(R.string.ok))//确定按钮文字
                .setCancelText(getString(R.string.cancel))//取消按钮文字
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setTitleSize(15)//标题文字大小
                .setOutSideCancelable(false)
                //点击屏幕，点在控件外部范围时，是否取消显示
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build<RegionBean>()
        // Passing all three linked lists makes the picker show the cities and areas that belong to
        // the current higher-level choice.
        pvOptions?.setPicker(options1Items, options2Items, options3Items)
        //三级选择器
        pvOptions?.show()
    }

    companion object {
        /**
         * Callers pass type 2 with an existing id to edit; the id extra also decides which
         * endpoint saving uses.
         */
        fun forward(activity: Context?, type: Int?, address_id: String?) {
            val intent = Intent(activity, AddressActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("address_id", address_id)
            activity?.startActivity(intent)
        }
    }
}
