/*
 * Shows a vertical list of tracks, either the general recommendation list or the tracks of one
 * music type. forward puts an optional type id into the Intent. recommendlist reads that id back:
 * when it is non-empty, the request goes to musiclist with the id in the body; otherwise an empty
 * body goes to recommendlist. Unlike FindActivity, the response string is an object whose own
 * "data" field holds the MusicBean array.
 */
package com.ct.bluetooth.activitys.music

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.adapters.RecommendlistAdapter
import com.ct.bluetooth.bean.MusicBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl

class RecommendActivity : BaseActivity() {

    /**
     * Starts empty and is filled once, when the response arrives.
     */
    lateinit var mAdapter: RecommendlistAdapter

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_music_recommend
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {

        findViewById<TextView>(R.id.titleView).text = getString(R.string.music_list)
        // Must run before recommendlist, because the callback writes to mAdapter.
        initRcRecommendlist()

        recommendlist()
    }

    private fun initRcRecommendlist() {
        mAdapter = RecommendlistAdapter(emptyList())
        val mLinearLayoutManager = LinearLayoutManager(this)
        mLinearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rc_recommendlist).layoutManager = mLinearLayoutManager
        findViewById<RecyclerView>(R.id.rc_recommendlist).adapter = mAdapter
        mAdapter.setOnItemChildClickListener { _, _, _ ->
        }
    }

    fun recommendlist() {
        val map = HashMap<Any, Any>()

        // Null when the screen was started without this extra.
        val music_type_id = intent.getStringExtra("music_type_id")
        var url = HttpUrl.recommendlist
        // TextUtils.isEmpty is true for both null and "", so either one falls back to the
        // recommendation URL with an empty body.
        if (!TextUtils.isEmpty(music_type_id)) {
            url = HttpUrl.musiclist
            map["music_type_id"] = music_type_id
        }

        // The tag "recommendlist" is sent whichever URL was chosen.
        HttpClient.instance.postUpJson(url, map, "recommendlist")
            .execute(object : HttpCallback(this) {

                override fun onSuccess(code: Int, msg: String, data: String) {
                    val musicBeans =
                        JSON.parseArray(JSON.parseObject(data).getString("data"), MusicBean::class.java)
                    mAdapter.setNewData(musicBeans)
                }

                override fun onRequestFailed(exception: Throwable) {
                    throw NotImplementedError("An operation is not implemented: Not yet implemented")
                }
            })
    }

    companion object {


        /**
         * 跳转 Activity
         *
         * @param context
         */
        fun forward(context: Context?,music_type_id: String?) {
            val intent = Intent(context, RecommendActivity::class.java)
            // A null id is still put in the Intent and is read back as null, which selects the
            // recommendation list.
            intent.putExtra("music_type_id", music_type_id)
            context?.startActivity(intent)
        }
    }
}
