/*
 * Shows a device's warranty card from a HomeBean passed in as a JSON string. The activity parses
 * the bean back, shows its Bluetooth connection state, name, type, id and image, and then asks the
 * cardinfo endpoint for the card text. The apply button passes the same bean on to
 * ApplyCheckActivity.
 */
package com.ct.bluetooth.activitys.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.clj.fastble.BleManager
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl

import java.util.HashMap

class CardCheckActivity : BaseActivity() {
    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_home_card
    }

    lateinit var homeBean: HomeBean
    companion object {
        fun forward(context: Context?, homeBean: HomeBean) {
            val intent = Intent(context, CardCheckActivity::class.java)
            // The bean is serialized with fastjson and parsed back in initViewsAndEvents, so its
            // fields must survive that round trip.
            intent.putExtra("homeBean", JSONObject.toJSONString(homeBean))
            context?.startActivity(intent)
        }
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.eqac)
        val stringExtra = intent.getStringExtra("homeBean")
        homeBean = JSONObject.parseObject(stringExtra, HomeBean::class.java)
        val bleManager = BleManager.getInstance()
        // Connection state is checked by the bean's device_sn once when the screen opens and is
        // not refreshed afterwards.
        if (bleManager.isConnected(homeBean.device_sn)) {
            findViewById<TextView>(R.id.tv_is_sel).text = getString(R.string.status) +"：   "+ getString(R.string.connected)
        } else {
            findViewById<TextView>(R.id.tv_is_sel).text = getString(R.string.status) +"：   "+ getString(R.string.disconnect)
        }
        findViewById<TextView>(R.id.tv_device_name).text = homeBean.device_name
        findViewById<TextView>(R.id.tv_overdue).text = getString(R.string.warranty_card) +"："+ homeBean.overdue +" "+ getString(
            R.string.expired)
        findViewById<TextView>(R.id.tv_device_sn).text = getString(R.string.name) +"：" + homeBean.devicetype
        findViewById<TextView>(R.id.tv_device_id).text = "ID：" + homeBean.device_id
        ImgLoader.display(mContext, homeBean.image, findViewById<ImageView>(R.id.img))
        cardinfo()
        findViewById<TextView>(R.id.tv_apply_check).setOnClickListener {
            ApplyCheckActivity.forward(this, homeBean)
        }
    }

    fun cardinfo() {
        var map = HashMap<String, String>()
        // The request uses the bean's id, not its device_id.
        map["user_device_id"] = homeBean.id
        HttpClient.getInstance().postUpJson(HttpUrl.cardinfo, map, "cardinfo").execute(object :
            HttpCallback(this) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                // data is parsed as a JSON object, and only its "content" field is shown.
                val parseObject = JSON.parseObject(data)
                findViewById<TextView>(R.id.tv_content).text = parseObject.getString("content")
            }

            override fun onRequestFailed(exception: Throwable) {
                TODO("Not yet implemented")
            }
        })
    }
}
