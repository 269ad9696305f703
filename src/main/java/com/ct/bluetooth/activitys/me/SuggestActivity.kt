/*
 * Sends the text typed into ed_content as feedback when tv_feedback is tapped, then closes the
 * screen once the server accepts it.
 */
package com.ct.bluetooth.activitys.me

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_me_suggest.*

class SuggestActivity : BaseActivity() {

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_me_suggest
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        titleView.text = getString(R.string.feedback)
        tv_feedback.setOnClickListener {
            feedback()
        }
    }

    fun feedback() {
        val map = hashMapOf<String, Any?>()
        // The text is sent as typed, including when it is empty; no length or blank check happens
        // here.
        map["content"] = ed_content.text.toString()
        HttpClient.getInstance()
            .postUpJson(HttpUrl.feedback, map, "feedback")
            .execute(object : HttpCallback(this, true) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    ToastUtil.show(msg)
                    // The activity closes only on success, after toasting the server's message.
                    finish()
                }

                override fun onRequestFailed(throwable: Throwable) {
                    // On failure the screen stays open with the typed text intact, so the user can
                    // tap again.
                    ToastUtil.show(throwable.message)
                }
            })
    }

    companion object {
        fun forward(context: Context?) {
            val intent = Intent(context, SuggestActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
