/*
 * Shows a music home screen and fills it from one server reply. onViewCreated connects two text
 * links to FindActivity and RecommendActivity, gives the vertical list an empty adapter, then
 * calls music(). music() posts the request and parses the reply with fastjson. Its "list" entries
 * go into the list adapter and the "image" of each "banner" entry goes into mBannerPath. The first
 * four "classify" entries fill four preset tiles. A failed request shows a toast instead.
 */
package com.ct.bluetooth.fragments

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.music.FindActivity
import com.ct.bluetooth.activitys.music.RecommendActivity
import com.ct.bluetooth.activitys.music.SortActivity
import com.ct.bluetooth.adapters.RecommendlistAdapter
import com.ct.bluetooth.bean.MusicBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.DpUtil
import com.ct.bluetooth.utils.ToastUtil

class Fragment2 : Fragment(), View.OnClickListener {
    /**
     * Holds banner image URLs in reply order and grows by one entry per "banner" element on each
     * successful reply.
     */
    var mBannerPath     : MutableList<String> = mutableListOf()
    /**
     * Created in initRcRecommendlist, which must run before music(), because onSuccess calls
     * setNewData on it.
     */
    lateinit var mAdapter               : RecommendlistAdapter
    lateinit var categoryParseArray     : List<String>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_2, container, false)
    }

    /**
     * The order matters: the list must get its adapter before the request starts, so the reply has
     * an adapter to fill.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_find_music).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
        initRcRecommendlist()
        music()
    }

    /**
     * Uses requireView, so it only works after onCreateView has returned a view; otherwise it
     * throws IllegalStateException.
     */
    private fun initRcRecommendlist() {
        mAdapter = RecommendlistAdapter(emptyList())
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rc_recommendlist).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.rc_recommendlist).adapter = mAdapter
        mAdapter.setOnItemChildClickListener { _, _, _ ->
        }
    }

    /**
     * A null view gives a null id, which falls to the empty else branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_find_music -> {
                FindActivity.forward(activity)
            }
            R.id.tv_more -> {
                RecommendActivity.forward(activity,"")
            }
            else -> {}
        }
    }

    /**
     * Sends an empty map as the JSON body. The callback is built with requireActivity(), so this
     * call throws if the fragment is not attached to an activity.
     */
    fun music() {
        val map = HashMap<Any, Any>()
        HttpClient.instance.postUpJson(HttpUrl.music, map, "music").execute(object :
            HttpCallback(requireActivity()) {
            // This reaches the views through requireView, so a reply that comes after the
            // fragment's view is destroyed is dropped.
            override fun onSuccess(code: Int, msg: String, data: String) {
                if (view == null) return
                val jsonObject = JSON.parseObject(data)
                // Reads "list" as a string and parses it again into MusicBean objects, so each
                // item keeps only the fields that MusicBean maps.
                val list = JSON.parseArray(jsonObject.getString("list"), MusicBean::class.java)
                mAdapter.setNewData(list)

                // The reply must hold a "banner" array whose elements are all JSON objects, or the
                // cast fails.
                for (banner in jsonObject.getJSONArray("banner")) {
                    mBannerPath.add((banner as JSONObject).getString("image"))
                }
                // the whole classify array is handed to SortActivity
                val classify = jsonObject.getString("classify")
                val jsonArray = jsonObject.getJSONArray("classify")
                // Only indexes 0 to 3 reach a tile. If the reply has two entries, only tiles 1 and
                // 2 are made visible and tiles 3 and 4 keep their layout state. A fifth entry is
                // read but shown nowhere.
                for (i in 0 until jsonArray.size) {
                    val category = jsonArray[i] as JSONObject
                    val image = category.getString("image")
                    val title = category.getString("title")
                    category.getString("id")

                    if(i==0){
                        requireView().findViewById<LinearLayout>(R.id.ll_music_1).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_music_1).text = title
                        ImgLoader.displayRoundImageView(activity,image,requireView().findViewById(R.id.img_music_1),10)
                        // Tiles pass a 1-based position, so index 0 opens SortActivity with 1.
                        requireView().findViewById<LinearLayout>(R.id.ll_music_1).setOnClickListener { v: View? ->
                             SortActivity.forward(activity,1,classify)

                        }
                    }
                    if(i==1){
                        requireView().findViewById<LinearLayout>(R.id.ll_music_2).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_music_2).text = title
                        ImgLoader.displayRoundImageView(activity,image,requireView().findViewById(R.id.img_music_2),10)
                        requireView().findViewById<LinearLayout>(R.id.ll_music_2).setOnClickListener { v: View? ->
                            SortActivity.forward(activity,2,classify)

                        }
                    }
                    if(i==2){
                        requireView().findViewById<LinearLayout>(R.id.ll_music_3).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_music_3).text = title
                        ImgLoader.displayRoundImageView(activity,image,requireView().findViewById(R.id.img_music_3),10)
                        requireView().findViewById<LinearLayout>(R.id.ll_music_3).setOnClickListener { v: View? ->
                            SortActivity.forward(activity,3,classify)
                        }
                    }
                    if(i==3){
                        requireView().findViewById<LinearLayout>(R.id.ll_music_4).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_music_4).text = title
                        ImgLoader.displayRoundImageView(activity,image,requireView().findViewById(R.id.img_music_4),10)
                        requireView().findViewById<LinearLayout>(R.id.ll_music_4).setOnClickListener { v: View? ->
                            SortActivity.forward(activity,4,classify)
                        }
                    }
                }
            }
            // Shows the exception message; the list and tiles keep whatever they held before.
            override fun onRequestFailed(exception: Throwable) {
                ToastUtil.show(exception.message)
            }
        })
    }


    /**
     * Gives the receiver a GradientDrawable background in the given color and returns the
     * receiver, so calls can be chained. The corner radius is converted from dp to pixels through
     * DpUtil with requireActivity(), so the fragment must be attached. With the defaults, the view
     * turns red with a radius of dp2px(10).
     */
    fun View.setRoundRectBg(
        color: Int = Color.RED,
        cornerRadius: Int = 10
    ) : View {
        val gd = GradientDrawable()
        gd.setColor(color)
        gd.cornerRadius = DpUtil.dp2px(requireActivity(), cornerRadius).toFloat()
        background = gd
        return this
    }



}
