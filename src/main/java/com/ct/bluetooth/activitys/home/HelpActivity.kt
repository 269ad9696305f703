/*
 * Lists help entries fetched from the server and opens the tapped entry in a web view. On start,
 * initViewsAndEvents posts a request with empty parameters. The success callback turns the
 * returned JSON array into Itemhelp objects, builds a HelpAdapter from them and attaches it to the
 * RecyclerView with a linear layout.
 */
package com.ct.bluetooth.activitys.home

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.activitys.WebViewActivity
import com.ct.bluetooth.adapters.HelpAdapter
import com.ct.bluetooth.adapters.Itemhelp
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import kotlinx.android.synthetic.main.activity_help_more.*

class HelpActivity : BaseActivity() {
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        titleView.text=getString(R.string.help)

        val params = HashMap<String, String>()
        HttpClient.getInstance().postUpJson(HttpUrl.help, params, "video").execute(object : HttpCallback(this) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                // data must be JSON array text; if parsing yields null, the !! on the next line
                // throws.
                val jsonArray = JSON.parseArray(data)
                val datas = arrayListOf<Itemhelp>()
                for (i in 0 until jsonArray!!.size) {
                    val item = jsonArray.getJSONObject(i)

                    val title = item.getString("title")
                    // The "context" field fills Itemhelp's second argument; a missing key gives
                    // null rather than an error.
                    val type = item.getString("context")
                    val url = item.getString("url")
                    datas.add(Itemhelp(title, type, url))
                }
                // The adapter is created only after the data arrives, so the list stays blank
                // until the response comes back.
                val mAdapter = HelpAdapter(datas)
                recyclerView.setAdapter(mAdapter)
                recyclerView.setLayoutManager(LinearLayoutManager(mContext))
                mAdapter.notifyDataSetChanged()
                mAdapter.setOnItemClickListener(object : HelpAdapter.OnItemClickListener {
                    override fun onItemClick(item: Itemhelp?) {
                        // item may be null, so the url and title passed to WebViewActivity may be
                        // null too.
                        WebViewActivity.forward(mContext, item?.url, item?.titile)
                    }

                })
            }

            override fun onRequestFailed(exception: Throwable) {
                // A failure is only logged; the list stays empty and the user sees no message.
                exception.printStackTrace()
            }
        })
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_help_more
    }


}
