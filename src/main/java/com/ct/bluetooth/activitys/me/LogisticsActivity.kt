/*
 * Shows the logistics details for one warranty guarantee. The caller opens the screen through
 * forward, which stores the guarantee id as an extra; logistics reads it back, posts it to the
 * logistics endpoint, and on success fills the carrier, the order number and a trace of status
 * lines. On failure the exception message is toasted.
 */
package com.ct.bluetooth.activitys.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.ToastUtil

/**
 * 物流信息
 */
class LogisticsActivity : BaseActivity() {
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.view_logistics)
        logistics()
    }

    fun logistics() {
        val params: MutableMap<Any, Any> = HashMap()
        // If the guarantee_id extra is absent, the cast to String throws, so the screen must be
        // opened through forward.
        val guaranteeId: String = intent.getStringExtra("guarantee_id") as String
        // Sent as the request's only parameter.
        params["guarantee_id"] = guaranteeId
        HttpClient.getInstance().postUpJson(HttpUrl.logistics, params, "logistics")
            .execute(object : HttpCallback(this) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    // The carrier, the number and each trace line with its time.
                    val info = JSON.parseObject(data)
                    findViewById<TextView>(R.id.tv_logistics).text = info.getString("logistics")
                    findViewById<TextView>(R.id.tv_order_no).text = getString(R.string.order_no) + ": " + info.getString("order_no")
                    // Each array entry becomes one line of "time status", in array order; e.g.
                    // [{"time":"t1","status":"s1"},{"time":"t2","status":"s2"}] gives "t1 s1" and
                    // "t2 s2" on two lines.
                    findViewById<TextView>(R.id.tv_trace).text = info.getJSONArray("list")
                        .joinToString("\n") { val line = it as JSONObject; line.getString("time") + " " + line.getString("status") }
                }

                override fun onRequestFailed(exception: Throwable) {
                    ToastUtil.show(exception.message)
                }
            })
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_me_logistics
    }

    companion object {

        fun forward(context: Context?,guarantee_id:String) {
            val intent = Intent(context, LogisticsActivity::class.java)
            // Uses the same key that logistics reads back.
            intent.putExtra("guarantee_id",guarantee_id)
            context?.startActivity(intent)
        }
    }
}
