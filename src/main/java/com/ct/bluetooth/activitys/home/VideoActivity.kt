/*
 * Loads the education videos from the server when the screen is created and shows them in a
 * two-column grid. The adapter and layout manager are attached only inside the success callback,
 * so the grid stays empty until the response arrives, and it stays empty if the request fails,
 * because a failure is only logged. Tapping a video opens its URL in WebViewActivity, with the
 * video's title.
 */
package com.ct.bluetooth.activitys.home

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.activitys.WebViewActivity
import com.ct.bluetooth.adapters.Item_video
import com.ct.bluetooth.adapters.VideoAdapter
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl

class VideoActivity : BaseActivity() {
    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_video_more
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        val titleView: TextView = findViewById(R.id.titleView)
        titleView.text = getString(R.string.video_educaiton)
        val hashMap = hashMapOf<String, Any>()
        HttpClient.instance.postUpJson(HttpUrl.video, hashMap, "video").execute(object : HttpCallback(this@VideoActivity) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                // Here the response data is a top-level JSON array. Each entry's title, video and
                // image fields become an Item_video, and any missing field becomes an empty
                // string.
                val dataArray = JSON.parseArray(data)
                val itemList = ArrayList<Item_video>()
                val size = dataArray.size
                for (i in 0 until size) {
                    val itemObject = dataArray.getJSONObject(i)
                    val title = itemObject.getString("title") ?: ""
                    val url = itemObject.getString("video") ?: ""
                    val img_url = itemObject.getString("image") ?: ""
                    itemList.add(Item_video(title, url, img_url))
                }
                val mAdapter = VideoAdapter(itemList)
                val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
                recyclerView.adapter = mAdapter
                mAdapter.setOnItemClickListener(object : VideoAdapter.OnItemClickListener {
                    override fun onItemClick(item_video: Item_video?) {
                        // If the item is null, null is passed for both the URL and the title.
                        WebViewActivity.forward(mContext, item_video?.video_url, item_video?.text)
                    }
                })
                recyclerView.layoutManager = GridLayoutManager(mContext, 2)
                mAdapter.notifyDataSetChanged()
            }

            override fun onRequestFailed(exception: Throwable) {
                exception.printStackTrace()
            }
        })

    }
}
