/*
 * Shows a list of notices fetched from the server. initViewsAndEvents sets the title, attaches an
 * adapter with an empty list, and then requests the first page. When the response arrives, the
 * array inside its "data" field is parsed into NewBean items and replaces the adapter's contents.
 * initRc has to run before newslist, because the response callback writes into mAdapter.
 */
package com.ct.bluetooth.activitys.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.adapters.NewsAdapter
import com.ct.bluetooth.bean.NewBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import kotlinx.android.synthetic.main.activity_home_news.*

@Suppress("DEPRECATION")
class NewsActivity : BaseActivity() {
    lateinit var  mAdapter: NewsAdapter
    companion object {
        fun forward(context: Context?) {
            val intent = Intent(context, NewsActivity::class.java)
            context?.let {
                context.startActivity(intent)
            }

        }
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        titleView.text = getString(R.string.notice)
        initRc()
        newslist()
    }
    fun initRc(){
        // Starts empty so the list is attached before the response arrives; setNewData fills it
        // later.
        mAdapter = NewsAdapter(emptyList())
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation=LinearLayoutManager.VERTICAL
        rc.layoutManager=layoutManager
        rc.adapter = mAdapter
        // The listener body is empty, so tapping a notice does nothing.
        mAdapter.setOnItemClickListener { adapter, view, position ->

        }

    }
    fun newslist(){
        val postForm=HashMap<Any,Any>()
        // Only page 1 with pageSize 100 is requested, so at most 100 notices are fetched.
        postForm["page"] =1
        postForm["pageSize"] =100
        HttpClient.instance
                .postUpJson(HttpUrl.newslist, postForm,"newslist")
                .execute(object : HttpCallback(this){

                    override fun onSuccess(code: Int, msg: String, data: String) {
                        // data is parsed as a JSON object, and its "data" field holds the array
                        // that becomes the list of NewBean items.
                        val jsonObject = JSON.parseObject(data)
                        val dataStr = jsonObject.getString("data")
                        val parseArray = JSON.parseArray(dataStr, NewBean::class.java)
                        mAdapter.setNewData(parseArray)
                    }

                    override fun onRequestFailed(exception: Throwable) {
                        TODO("Not yet implemented")
                    }

                })
    }
    override fun getContentViewLayoutID()=R.layout.activity_home_news
}
