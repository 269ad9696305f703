/*
 * Shows music categories passed in as a JSON string as up to four tabs, and loads the song list
 * for whichever tab is selected. initViewsAndEvents parses the array into parseArray and builds
 * the empty list adapter. It then labels and reveals one tab per entry and selects the tab named
 * by the "type" extra by calling onClick directly. onClick resets all tabs through initState,
 * highlights the chosen one, stores its category id in music_type_id and calls recommendlist,
 * which posts that id and replaces the adapter's rows with the returned songs. forward launches
 * the screen with both extras.
 */
package com.ct.bluetooth.activitys.music

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.adapters.RecommendlistAdapter
import com.ct.bluetooth.bean.MusicBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl

class SortActivity : BaseActivity(), View.OnClickListener {
    /**
     * Category entries parsed from the "classifyString" extra; tab n reads index n-1, so selecting
     * tab n needs at least n entries.
     */
    lateinit var parseArray: JSONArray

    /**
     * Created empty in initRcRecommendlist and filled only by the success callback in
     * recommendlist.
     */
    lateinit var mAdapter: RecommendlistAdapter

    /**
     * Id of the selected category, set only inside the onClick branches, so recommendlist needs a
     * matched tab before it runs.
     */
    lateinit var music_type_id: String


    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        val titleView=findViewById<TextView>(R.id.titleView)
        titleView.setText(getString(R.string.classify))
        // Defaults to 1, so the first tab is selected when the extra is absent; any value outside
        // 1..4 selects no tab and sends no request.
        val type = intent.getIntExtra("type", 1)
        parseArray = JSON.parseArray(intent.getStringExtra("classifyString"))
        // Must run before the onClick calls below, because recommendlist pushes its result into
        // mAdapter.
        initRcRecommendlist()
        // Only the first four entries get a tab, so later entries are never shown; tabs beyond the
        // array size keep the visibility set in the layout.
        for (i in 0 until parseArray.size) {
            val category = parseArray[i] as JSONObject
            category.getString("image")
            val name = category.getString("title")
            category.getString("id")
            if (i == 0) {
                val ll_state_1 = findViewById<LinearLayout>(R.id.ll_state_1)
                ll_state_1.visibility = View.VISIBLE
                val tv_state_1 = findViewById<TextView>(R.id.tv_state_1)
                tv_state_1.text = name
            }
            if (i == 1) {
                val ll_state_2 = findViewById<LinearLayout>(R.id.ll_state_2)
                ll_state_2.visibility = View.VISIBLE
                val tv_state_2 = findViewById<TextView>(R.id.tv_state_2)
                tv_state_2.text = name
            }
            if (i == 2) {
                val ll_state_3 = findViewById<LinearLayout>(R.id.ll_state_3)
                ll_state_3.visibility = View.VISIBLE
                val tv_state_3 = findViewById<TextView>(R.id.tv_state_3)
                tv_state_3.text = name
            }
            if (i == 3) {
                val ll_state_4 = findViewById<LinearLayout>(R.id.ll_state_4)
                ll_state_4.visibility = View.VISIBLE
                val tv_state_4 = findViewById<TextView>(R.id.tv_state_4)
                tv_state_4.text = name

            }
        }
        // For example, type 3 runs the ll_state_3 branch, which reads the id at parseArray[2] and
        // loads that category's songs; this works before the listeners are attached because
        // onClick is called directly.
        if (type == 1) onClick(findViewById<LinearLayout>(R.id.ll_state_1))
        if (type == 2) onClick(findViewById<LinearLayout>(R.id.ll_state_2))
        if (type == 3) onClick(findViewById<LinearLayout>(R.id.ll_state_3))
        if (type == 4) onClick(findViewById<LinearLayout>(R.id.ll_state_4))

        findViewById<LinearLayout>(R.id.ll_state_1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_state_2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_state_3).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_state_4).setOnClickListener(this)

    }

    /**
     * Greys every label and hides every indicator, so after onClick shows its own indicator only
     * one tab looks selected.
     */
    fun initState() {
        val view1 = findViewById<View>(R.id.view_1)
        view1.visibility = View.GONE
        val view2 = findViewById<View>(R.id.view_2)
        view2.visibility = View.GONE
        val view3 = findViewById<View>(R.id.view_3)
        view3.visibility = View.GONE
        val view4 = findViewById<View>(R.id.view_4)
        view4.visibility = View.GONE

        val tv_state_1 = findViewById<TextView>(R.id.tv_state_1)
        tv_state_1.setTextColor(Color.parseColor("#ff666666"))

        val tv_state_2 = findViewById<TextView>(R.id.tv_state_2)
        tv_state_2.setTextColor(Color.parseColor("#ff666666"))

        val tv_state_3 = findViewById<TextView>(R.id.tv_state_3)
        tv_state_3.setTextColor(Color.parseColor("#ff666666"))

        val tv_state_4 = findViewById<TextView>(R.id.tv_state_4)
        tv_state_4.setTextColor(Color.parseColor("#ff666666"))

    }

    /**
     * Serves both taps on the four tab layouts and the initial selection; the matched branch fixes
     * which parseArray index supplies the id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_state_1 -> {
                initState()
                val view_1 = findViewById<View>(R.id.view_1)
                view_1.visibility = View.VISIBLE
                val tv_state_1 = findViewById<TextView>(R.id.tv_state_1)
                // The selected tab gets this text colour, while initState has reset the other
                // three to grey.
                tv_state_1.setTextColor(Color.parseColor("#06121E"))

                music_type_id =
                    (parseArray[0] as JSONObject).getString(
                        "id"
                    )
            }
            R.id.ll_state_2 -> {
                initState()
                val view_2 = findViewById<View>(R.id.view_2)
                view_2.visibility = View.VISIBLE
                val tv_state_2 = findViewById<TextView>(R.id.tv_state_2)
                tv_state_2.setTextColor(Color.parseColor("#06121E"))
                music_type_id =
                    (parseArray[1] as JSONObject).getString(
                        "id"
                    )
            }

            R.id.ll_state_3 -> {
                initState()
                val view_3 = findViewById<View>(R.id.view_3)
                view_3.visibility = View.VISIBLE
                val tv_state_3 = findViewById<TextView>(R.id.tv_state_3)
                tv_state_3.setTextColor(Color.parseColor("#06121E"))
                music_type_id =
                    (parseArray[2] as JSONObject).getString(
                        "id"
                    )

            }
            R.id.ll_state_4 -> {
                initState()
                val view_4 = findViewById<View>(R.id.view_4)
                view_4.visibility = View.VISIBLE
                val tv_state_4 = findViewById<TextView>(R.id.tv_state_4)
                tv_state_4.setTextColor(Color.parseColor("#06121E"))
                music_type_id =
                    (parseArray[3] as JSONObject).getString(
                        "id"
                    )

            }
        }
        // Runs for any view, including ids that match no branch; if music_type_id was never
        // assigned, reading it in recommendlist throws.
        recommendlist()
    }

    override fun getContentViewLayoutID(): Int = R.layout.activity_music_sort

    /**
     * 推荐列表
     */
    private fun initRcRecommendlist() {
        // Starts with no rows; the real list is swapped in by setNewData once the request returns.
        val mList: List<MusicBean> = emptyList()
        mAdapter = RecommendlistAdapter(mList)
        val fullLayoutManager = LinearLayoutManager(this)
        fullLayoutManager.orientation = RecyclerView.VERTICAL
        val rc_recommendlist = findViewById<RecyclerView>(R.id.rc_recommendlist)
        rc_recommendlist.layoutManager = fullLayoutManager
        rc_recommendlist.adapter = mAdapter
        mAdapter.setOnItemChildClickListener { _, _, _ ->
        }

    }

    fun recommendlist() {
        // The request body holds a single key, the id of the selected category.
        val map: MutableMap<Any, Any> = HashMap()
        map["music_type_id"] = music_type_id
        HttpClient.getInstance().postUpJson(
            HttpUrl.musiclist,
            map,
            "musiclist"
        ).execute(object : HttpCallback(this) {

            override fun onRequestFailed(exception: Throwable) {
                TODO("Not yet implemented")
            }

            // data must be a JSON object whose "data" field holds the song array, which is parsed
            // into MusicBean items.
            override fun onSuccess(code: Int, msg: String, data: String) {
                val jsonObject = JSON.parseObject(data)
                val musiclist = jsonObject.getString("data")
                val mList = JSON.parseArray(musiclist, MusicBean::class.java)
                // Replaces the whole list, so switching tabs does not mix songs from two
                // categories.
                mAdapter.setNewData(mList)
            }

        })
    }

    companion object {
        /**
         * If context is null, the intent is built but nothing is started.
         */
        fun forward(context: Context?, type: Int?, classifyString: String?) {
            val intent = Intent(context, SortActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("classifyString", classifyString)
            context?.startActivity(intent)
        }
    }
}
