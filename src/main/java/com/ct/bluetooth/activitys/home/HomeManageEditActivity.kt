/*
 * Form for adding a family or editing an existing one, with the mode chosen by the family_id
 * extra. An empty id means add mode: familyinfo loads nothing, and familyadd posts the title and
 * account to the add endpoint. Any other id means edit mode: familyinfo first fills the form from
 * the server, and familyadd posts to the edit endpoint with the id included. After a save response
 * the screen shows the message and closes.
 */
package com.ct.bluetooth.activitys.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_home_manage_edit.*

class HomeManageEditActivity : BaseActivity() {
    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_home_manage_edit
    }

    // Set once from the intent in initViewsAndEvents; an empty value means add mode and any other
    // value means edit mode.
    lateinit var family_id: String
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        titleView.text = getString(R.string.family_management)
        tv_add.setOnClickListener {
            familyadd()
        }
        // The !! throws if the extra is missing; forward always supplies it, possibly as "".
        family_id = intent.getStringExtra("family_id")!!
        familyinfo()
    }


    fun familyadd() {
        // Values are not trimmed here, so a name made only of spaces passes this check.
        if (TextUtils.isEmpty(ed_title.text.toString())) {
            ToastUtil.show(getString(R.string.enter_family_name))
            return
        }
        if (TextUtils.isEmpty(ed_account.text.toString())) {
            ToastUtil.show(getString(R.string.enter_account_name))
            return
        }
        val params = HashMap<String, String>()
        params["title"] = ed_title.text.toString()
        params["account"] = ed_account.text.toString()

        var family_url: String
        // For example, family_id "" posts to familyadd with only the title and account, while
        // family_id "7" posts to familyedit and also adds "family_id" to the parameters.
        if (TextUtils.isEmpty(family_id)) {
            family_url = HttpUrl.familyadd
        } else {
            family_url = HttpUrl.familyedit
            params["family_id"] = family_id
        }
        HttpClient.getInstance().postUpJson(family_url, params, "family").execute(object : HttpCallback(this) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                // The message is shown and the screen closes for any result code, so a server
                // rejection also ends the editing.
                ToastUtil.show(msg)
                finish()
            }

            override fun onRequestFailed(exception: Throwable) {
                TODO("Not yet implemented")
            }
        })
    }
    fun familyinfo() {
        // In add mode there is nothing to load, so the fields stay blank.
        if (TextUtils.isEmpty(family_id)) {
            return
        }
        val params = HashMap<String, String>()
        params["family_id"] = family_id
        HttpClient.getInstance().postUpJson(HttpUrl.familyinfo, params, "familyinfo").execute(object : HttpCallback(this) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                val obj = JSON.parseObject(data)
                // Missing keys give null, which leaves the matching field empty after setText.
                val title = obj.getString("title")
                val account = obj.getString("account")
                ed_title.setText(title)
                ed_account.setText(account)
            }

            override fun onRequestFailed(exception: Throwable) {
                TODO("Not yet implemented")
            }
        })
    }

    companion object {
        fun forward(context: Context?,family_id:String) {
            val intent = Intent(context, HomeManageEditActivity::class.java)
            intent.putExtra("family_id",family_id)
            // Started without a result; HomeManageActivity picks up changes by reloading its list
            // in onResume.
            context?.startActivity(intent)
        }
    }
}
