/*
 * Shows contact details fetched from the contactus endpoint when the screen opens. The request
 * carries no parameters; on success the website, email and telephone are read from the top level
 * of the response and each is written to its own text view, and on failure the exception message
 * is toasted.
 */
package com.ct.bluetooth.activitys.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_me_info.*

class InfoActivity : BaseActivity() {
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.contact_us)
        contactus()
    }

    fun contactus() {
        val params: MutableMap<Any, Any> = HashMap()
        HttpClient.getInstance().postUpJson(HttpUrl.contactus, params, "contactus")
            .execute(object : HttpCallback(this, true) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    // These fields sit at the top level of the response, with no nested "data"
                    // object.
                    val jsonObject = JSON.parseObject(data)
                    val website = jsonObject.getString("website")
                    val email = jsonObject.getString("email")
                    val tel = jsonObject.getString("tel")
                    // Each line is a localized label, a full-width colon and the value, e.g.
                    // website "a.com" gives the website label followed by "：a.com"; a missing
                    // field shows as the text null.
                    tv_website.text = getString(R.string.website) + "：" + website
                    tv_email.text = getString(R.string.email) + "：" + email
                    tv_tel.text = getString(R.string.telephone) + "：" + tel
                }

                override fun onRequestFailed(exception: Throwable) {
                    ToastUtil.show(exception.message)
                }
            })
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_me_info
    }

    companion object {

        fun forward(context: Context?) {
            // No extras are needed; the screen loads everything from the server.
            val intent = Intent(context, InfoActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
