/*
 * Shows a help screen with up to five common questions fetched from the server, a link to the full
 * question list, a feedback entry and a button that opens the manual of the device passed in the
 * "homeBean" extra. initViewsAndEvents builds the adapter first and then sends the question
 * request, because the request's callback writes into that adapter. The manual is fetched only
 * when its row is tapped. A missing device, a response code other than 1 or empty content all end
 * in the same "no manual" toast.
 */
package com.ct.bluetooth.activitys.device.help

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.activitys.WebViewActivity
import com.ct.bluetooth.activitys.me.QuestionListActivity
import com.ct.bluetooth.activitys.me.SuggestActivity
import com.ct.bluetooth.adapters.ProblemAdapter
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.bean.ProblemBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : BaseActivity() {

    // Assigned in initQuestionList, which must run before problem() so the success callback finds
    // an initialized adapter.
    lateinit var mAdapter: ProblemAdapter

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_help
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        titleView.text = getString(R.string.feedback)
        initQuestionList()
        problem()

        tv_more.setOnClickListener {
            val intent = Intent(this, QuestionListActivity::class.java)
            startActivity(intent)
        }
        // Parsed once when the screen opens and captured by the manual click listener below, so a
        // null result only matters when that row is tapped.
        val homeBean: HomeBean? = JSONObject.parseObject(intent.getStringExtra("homeBean"), HomeBean::class.java)

        rl_shuomingshu.setOnClickListener {
            if (homeBean != null) {
                deviceInfo(homeBean.device_id)
            } else {
                Toast.makeText(this, R.string.no_manual, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun initQuestionList() {
        mAdapter = ProblemAdapter(ArrayList())

        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = mAdapter

        tv_feedback.setOnClickListener {
            SuggestActivity.forward(this)
        }
    }

    /*获取常见问题*/
    private fun problem() {
        // The request body carries no parameters; the server returns the whole question list.
        val params = HashMap<Any, Any>()
        HttpClient.getInstance().postUpJson(HttpUrl.problem, params, "problem")
            .execute(object : HttpCallback(this, true) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    val json = JSON.parseObject(data)

                    // The question array sits under the "data" key of the callback's data string.
                    // For example, 8 questions are cut to the first 5; 3 questions are shown
                    // unchanged.
                    var questionList = JSON.parseArray(json.getString("data"), ProblemBean::class.java)
                    if (questionList.size > 5) {
                        // subList returns a view over the parsed list rather than a new list,
                        // which is enough because the parsed list is not kept anywhere else.
                        questionList = questionList.subList(0, 5)
                    }
                    mAdapter.setNewData(questionList)
                }

                override fun onRequestFailed(exception: Throwable) {
                    TODO("Not yet implemented")
                }
            })
    }

    // The device id is sent under the key "id"; the manual text comes back in the "content" field.
    private fun deviceInfo(device_id: String) {
        val params = HashMap<Any, Any>()
        params["id"] = device_id
        HttpClient.getInstance().postUpJson(HttpUrl.deviceinfo, params, "deviceinfo")
            .execute(object : HttpCallback(this, false) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    // Only code 1 is treated as success; every other code shows the same toast as
                    // empty content.
                    if (code == 1) {
                        val content = JSON.parseObject(data).getString("content")
                        if (TextUtils.isEmpty(content)) {
                            Toast.makeText(this@HelpActivity, R.string.no_manual, Toast.LENGTH_SHORT).show()
                        } else {
                            WebViewActivity.forwardByContent(this@HelpActivity, content, this@HelpActivity.getString(R.string.product_manual))
                        }
                    } else {
                        Toast.makeText(this@HelpActivity, R.string.no_manual, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onRequestFailed(exception: Throwable) {
                    TODO("Not yet implemented")
                }
            })
    }

    companion object {

        /**
         * With a null context the intent is built but nothing is started.
         */
        fun forward(context: Context?) {
            val intent = Intent(context, HelpActivity::class.java)
            context?.startActivity(intent)
        }
    }

}
