/*
 * Shows the user's favorites as a vertical list of music items fetched from the favorites
 * endpoint. When the screen opens, the list is first bound to an empty adapter, then the request
 * is sent; on success the parsed items replace the adapter's rows, and on failure the exception
 * message is shown as a toast. The list must be set up before the request, because the success
 * callback writes into mAdapter.
 */
package com.ct.bluetooth.activitys.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.adapters.RecommendlistAdapter
import com.ct.bluetooth.bean.MusicBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_me_collection_list.*

class CollectionListActivity : BaseActivity() {
    // Assigned in initRcRecommendlist; reading it before then throws, since it is lateinit.
    lateinit var mAdapter: RecommendlistAdapter

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.apply_warranty)
        // Must come before favorites() so mAdapter exists when the response arrives.
        initRcRecommendlist()
        favorites()
    }

    private fun initRcRecommendlist() {
        // Starts with no items, so the list shows no rows until the response fills it.
        mAdapter = RecommendlistAdapter(listOf())
        rc_recommendlist.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        rc_recommendlist.adapter = mAdapter
        mAdapter.setOnItemChildClickListener { adapter, view, position ->

        }
    }

    fun favorites() {
        // The request body is empty; the endpoint is called without parameters.
        val params: MutableMap<Any, Any> = HashMap()
        HttpClient.getInstance().postUpJson(HttpUrl.favorites, params, "favorites")
            .execute(object : HttpCallback(this, true) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    val jsonObject = JSON.parseObject(data)
                    // The items sit under the "data" field of the response, not at its top level;
                    // for example {"data":[{...},{...}]} yields a two-item list.
                    val list = JSON.parseArray(jsonObject.getString("data"), MusicBean::class.java)
                    // Replaces the current rows with the fetched list rather than appending to
                    // them.
                    mAdapter.setNewData(list)
                }

                override fun onRequestFailed(exception: Throwable) {
                    ToastUtil.show(exception.message)
                }
            })
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_me_collection_list
    }

    companion object {

        fun forward(context: Context?) {
            // No extras are added; the screen needs no input from the caller.
            val intent = Intent(context, CollectionListActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
