/*
 * Lists common questions in a vertical RecyclerView. The adapter is created empty, then a single
 * request for the first page of up to 100 entries is posted. On success, the parsed entries
 * replace the adapter's list. initRc() has to run before problem(), because the success callback
 * writes to the lateinit mAdapter that initRc() assigns.
 */
package com.ct.bluetooth.activitys.me

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.adapters.ProblemAdapter
import com.ct.bluetooth.bean.ProblemBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl

import kotlinx.android.synthetic.main.activity_me_question_list.*

class QuestionListActivity : BaseActivity() {

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_me_question_list
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        titleView.text = getString(R.string.common_problem)
        initRc()
        problem()
    }

    // Assigned in initRc(); reading it earlier throws UninitializedPropertyAccessException.
    lateinit var mAdapter: ProblemAdapter
    private fun initRc() {
        val mData = mutableListOf<ProblemBean>()
        mAdapter = ProblemAdapter(mData)
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rc_problem.layoutManager = layoutManager
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.rv_divider)
        // The !! makes a missing rv_divider drawable fail at startup with a NullPointerException
        // rather than draw no divider.
        divider.setDrawable(drawable!!)
        rc_problem.addItemDecoration(divider)
        rc_problem.adapter = mAdapter
    }

    private fun problem() {
        // Only page 1 is requested, so at most 100 questions are shown and no further pages are
        // loaded.
        val map = hashMapOf<String, Any?>("page" to 1, "pageSize" to 100)
        HttpClient.getInstance()
            .postUpJson(HttpUrl.problem, map, "problem")
            .execute(object : HttpCallback(this, true) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    // The response body is an object whose "data" field holds the question array
                    // as a JSON string. It is parsed into ProblemBean items, and setNewData swaps
                    // out the whole list.
                    val subData = JSON.parseObject(data).getString("data")
                    val problems = JSON.parseArray(subData, ProblemBean::class.java)
                    mAdapter.setNewData(problems)
                }

                override fun onRequestFailed(exception: Throwable) {
                    TODO("Not yet implemented")
                }
            })
    }

    companion object {
        fun forward(context: Context?) {
            val intent = Intent(context, QuestionListActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
