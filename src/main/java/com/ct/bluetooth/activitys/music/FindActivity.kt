/*
 * Runs the music search screen: on open it loads a hot list into one vertical list and restores
 * past search terms, saved by SpUtil under HISTORY as one comma-joined string, into a horizontal
 * row. Tapping tv_find or a history entry runs search, which records the typed term through
 * setHistory and then posts it as "keywords". Both search and hotlist put their results into the
 * same mAdapter, so whichever response arrives last is what is shown. textList is shared by
 * setHistory, the delete button and the history adapter, so it must be set up by initRcHis before
 * any of them run.
 */
package com.ct.bluetooth.activitys.music

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.adapters.HotAdapter
import com.ct.bluetooth.adapters.TextAdapter
import com.ct.bluetooth.bean.MusicBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.SpUtil

class FindActivity : BaseActivity() {

    /**
     * Holds the hot list from hotlist until a search result replaces it.
     */
    lateinit var mAdapter: HotAdapter
    /**
     * In-memory copy of the saved history, newest first, kept in step with the stored string by
     * setHistory and the delete button.
     */
    lateinit var textList: MutableList<String>
    lateinit var mTextAdapter: TextAdapter

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_music_find
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {


        // Both lists are set up before the click handlers or hotlist run, because those use the
        // lateinit adapters and textList.
        initRcHot()
        initRcHis()

        findViewById<TextView>(R.id.tv_find).setOnClickListener {
            search()
        }
        findViewById<TextView>(R.id.tv_del).setOnClickListener {
            // An empty stored string is read by initRcHis as no history on the next open.
            SpUtil.instance.setStringValue(SpUtil.HISTORY, "")
            textList.clear()
            // The adapter gets a fresh empty list here; setHistory later hands it textList again
            // through setNewData.
            mTextAdapter.setNewData(ArrayList())
            findViewById<TextView>(R.id.tv_del).visibility = View.GONE

        }
        hotlist()

    }

    private fun initRcHot() {
        mAdapter = HotAdapter(emptyList())
        val mLinearLayoutManager = LinearLayoutManager(this)
        mLinearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rc_hot).layoutManager = mLinearLayoutManager
        findViewById<RecyclerView>(R.id.rc_hot).adapter = mAdapter
        mAdapter.setOnItemChildClickListener { _, _, _ ->
        }
    }

    private fun initRcHis() {
        var history = SpUtil.instance.getStringValue(SpUtil.HISTORY)
        if (!TextUtils.isEmpty(history)) {
            // Example: a stored "b,a" becomes the list ["b", "a"], shown in that order.
            textList = history.split(",").toMutableList()
        } else {
            textList = ArrayList()
            // The delete button stays hidden until setHistory adds a first term.
            findViewById<TextView>(R.id.tv_del).visibility = View.GONE

        }
        mTextAdapter = TextAdapter(textList)
        val mLinearLayoutManager = LinearLayoutManager(this)
        mLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rc_his).layoutManager = mLinearLayoutManager
        findViewById<RecyclerView>(R.id.rc_his).adapter = mTextAdapter
        mTextAdapter.setOnItemClickListener { adapter, view, position ->
            findViewById<EditText>(R.id.tv_find_music).setText(mTextAdapter.data[position])
            search()
        }
    }

    /**
     * Empty terms and terms already saved are ignored, and a repeat keeps its old place. Otherwise
     * the term is put first and the whole list is rewritten. Example: textList ["b", "a"] plus "c"
     * gives ["c", "b", "a"] and stores "c,b,a".
     */
    fun setHistory(mHistory: String) {
        if (!TextUtils.isEmpty(mHistory)) {
            for (history in textList) {
                if (mHistory == history) {
                    return
                }
            }
            textList.add(0, mHistory)
            var newHistory = ""
            for (newhistory in textList) {
                newHistory += "$newhistory,"
            }
            // drop the trailing separator
            newHistory = newHistory.substring(0, newHistory.length - 1)
            SpUtil.instance.setStringValue(SpUtil.HISTORY, newHistory)
            mTextAdapter.setNewData(textList)
            findViewById<TextView>(R.id.tv_del).visibility = View.VISIBLE
        }
    }

    fun search() {
        // Empty input is still sent to the server; only setHistory skips it.
        val music_name = findViewById<EditText>(R.id.tv_find_music).text.toString()
        val map = HashMap<Any, Any>()
        map["keywords"] = music_name
        // The term is saved before the request is made, so it stays in history whatever the
        // response is.
        setHistory(music_name)
        HttpClient.instance.postUpJson(HttpUrl.search, map, "search")
            .execute(object : HttpCallback(this) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    // Here data is a bare JSON array of MusicBean, and it replaces whatever the
                    // list showed before.
                    val musicBeans = JSON.parseArray(data, MusicBean::class.java)
                    mAdapter.setNewData(musicBeans)
                }

                override fun onRequestFailed(exception: Throwable) {
                    throw NotImplementedError("An operation is not implemented: Not yet implemented")
                }
            })
    }

    fun hotlist() {
        val map = HashMap<Any, Any>()
        HttpClient.instance.postUpJson(HttpUrl.hotlist, map, "hotlist")
            .execute(object : HttpCallback(this) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    // Same bare-array shape as the search response, filling the same adapter.
                    val musicBeans = JSON.parseArray(data, MusicBean::class.java)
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
        fun forward(context: Context?) {
            val intent = Intent(context, FindActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
