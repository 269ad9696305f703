/*
 * Builds a profile screen that shows the user's nickname, id and avatar, runs an image carousel,
 * and sends taps on its rows to other screens or web pages. The profile request runs again on
 * every resume, so edits made on other screens appear on return; the carousel request runs once
 * each time the view is created. Both network callbacks return early when the fragment has no
 * view, because they look up views with requireView(). A settings overlay is shown from the gear
 * icon and hidden when tapped or when some of its rows are chosen. A clear-cache row empties the
 * app's internal and external cache folders.
 */
package com.ct.bluetooth.fragments

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.WebViewActivity
import com.ct.bluetooth.activitys.me.AboutListActivity
import com.ct.bluetooth.activitys.me.AgreementActivity
import com.ct.bluetooth.activitys.me.ApplyListActivity
import com.ct.bluetooth.activitys.me.CardListActivity
import com.ct.bluetooth.activitys.me.MyInfoActivity
import com.ct.bluetooth.activitys.me.QuestionListActivity
import com.ct.bluetooth.activitys.me.SuggestActivity
import com.ct.bluetooth.activitys.me.VersionActivity
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.ToastUtil
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader
import java.io.File

class Fragment4 : Fragment(), View.OnClickListener {

    lateinit var categoryParseArray: List<String?>

    /**
     * Image URLs shown by the carousel; each successful banner() response appends its URLs here,
     * and showBanner() hands the whole list to the Banner view.
     */
    var mBannerPath: MutableList<String?> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_4, container, false)
    }

    /**
     * Registers this fragment as the click handler for every tappable row, then starts the
     * carousel request; the request needs the view to exist, so it runs here rather than in
     * onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.img_setting).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.fl_popu).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_shiy).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_yins).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tv_version).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_about).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_question).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_suggest).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_collection).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_card).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.ll_me_info).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tv_all_order).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_order_1).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_order_2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_order_3).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_order_4).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tv_clear).setOnClickListener (this)
        banner()

    }

    override fun onResume() {
        super.onResume()
        // Refreshes the profile each time the fragment comes back to the foreground, not just
        // once.
        my()
    }

    /**
     * Empties both cache folders but keeps the folders themselves, then shows a toast; the
     * external folder is skipped when it is unavailable and externalCacheDir returns null.
     */
    private fun clearAppCache() {
        // Delete the contents of the cache directory
        val cacheDir = requireContext().cacheDir
        deleteDirectoryContents(cacheDir)

        // If there's an external cache directory, clear it as well
        val extCacheDir = requireContext().externalCacheDir
        if (extCacheDir != null) {
            deleteDirectoryContents(extCacheDir)
        }
        ToastUtil.show("缓存已清除")
    }

    /**
     * Deletes depth-first: a folder's children are removed before the folder, since File.delete()
     * does not remove a non-empty folder. listFiles() returns null when the path is not a readable
     * folder, so nothing happens then; failed deletes are ignored and the top folder is never
     * deleted.
     */
    private fun deleteDirectoryContents(directory: File) {
        val files = directory.listFiles()
        if (files != null) {
            for (file in files) {
                if (file.isDirectory) {
                    deleteDirectoryContents(file) // Recursively delete files in subdirectory
                }
                file.delete() // Delete the file or directory
            }
        }
    }

    /**
     * A null view matches no branch, so nothing happens. Only the overlay rows (terms, privacy,
     * version) hide the overlay before opening their screen; the other rows leave its visibility
     * unchanged.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_setting -> {
                // The gear icon only shows the overlay; the overlay itself is tappable so a tap
                // anywhere on it hides it again.
                requireView().findViewById<RelativeLayout>(R.id.fl_popu).visibility =
                    View.VISIBLE
            }

            R.id.fl_popu -> {
                requireView().findViewById<RelativeLayout>(R.id.fl_popu).visibility = View.GONE
            }

            R.id.tv_shiy -> {
                requireView().findViewById<RelativeLayout>(R.id.fl_popu).visibility = View.GONE
                // Terms and privacy both open AgreementActivity and differ only in the title
                // string passed, for example the user_agreement resource for the terms row.
                AgreementActivity.forward(
                    activity,
                    getString(R.string.user_agreement)
                )
            }

            R.id.tv_yins -> {
                requireView().findViewById<RelativeLayout>(R.id.fl_popu).visibility = View.GONE
                AgreementActivity.forward(
                    activity,
                    getString(R.string.privacy_agreement)
                )
            }

            R.id.tv_version -> {
                requireView().findViewById<RelativeLayout>(R.id.fl_popu).visibility = View.GONE
                VersionActivity.forward(activity)
            }

            R.id.tv_about -> {
                AboutListActivity.forward(activity)
            }


            R.id.tv_question -> {
                QuestionListActivity.forward(activity)
            }

            R.id.tv_suggest -> {
                SuggestActivity.forward(activity)

            }

            R.id.tv_collection -> {
                ApplyListActivity.forward(activity)

            }

            R.id.tv_card -> {
                CardListActivity.forward(activity)

            }

            R.id.ll_me_info -> {
                MyInfoActivity.forward(activity)

            }

            // The order rows open in the in-app web view; each order-status row loads the same
            // member order page with a different currentFilter value, and the completed row uses
            // the OrderDone page.
            R.id.tv_all_order -> {
                WebViewActivity.forward(
                    activity, "http://m.shop.example/member/index"
                )

            }

            //待付款
            R.id.tv_order_1 -> {
                WebViewActivity.forward(
                    activity, "http://m.shop.example/member/Order?currentFilter=%E7%AD%89%E5%BE%85%E4%BB%98%E6%AC%BE"
                )

            }
            //待发货
            R.id.tv_order_2 -> {
                WebViewActivity.forward(
                    activity, "http://m.shop.example/member/Order?currentFilter=%E7%AD%89%E5%BE%85%E5%8F%91%E8%B4%A7"
                )

            }
            //待收货
            R.id.tv_order_3 -> {
                WebViewActivity.forward(
                    activity, "http://m.shop.example/member/Order?currentFilter=%E7%AD%89%E5%BE%85%E6%94%B6%E8%B4%A7"
                )

            }
            //已完成
            R.id.tv_order_4 -> {
                WebViewActivity.forward(
                    activity, "http://m.shop.example/member/OrderDone?currentFilter=%E7%A1%AE%E8%AE%A4%E6%94%B6%E8%B4%A7"
                )

            }

            R.id.tv_clear->{
                clearAppCache()
            }

        }

    }

    /**
     * Posts an empty body to the profile endpoint; the response data must be a JSON object with
     * id, nickname and avatar keys.
     */
    fun my() {
        val map = java.util.HashMap<Any, Any>()
        HttpClient.getInstance().postUpJson(
            HttpUrl.my, map, "my"
        ).execute(object : HttpCallback(requireContext()) {
            // The callback calls requireView(), so a response that arrives after this fragment's
            // view is destroyed is dropped.
            override fun onSuccess(code: Int, msg: String, data: String) {
                if (view == null) return
                // fastjson returns null for a missing key, so a missing id still builds text: the
                // vip string, a full-width colon, then "null".
                val jsonObject = com.alibaba.fastjson.JSON.parseObject(data)
                val id = jsonObject.getString("id")
                val nickName = jsonObject.getString("nickname")
                val avatar =
                    jsonObject.getString("avatar")
                requireView().findViewById<TextView>(R.id.tv_nickname).text = nickName
                requireView().findViewById<TextView>(R.id.tv_id).text = getString(R.string.vip) + "：" + id
                // TextUtils.isEmpty is true for both null and "", so either case shows the bundled
                // logo instead of loading a URL.
                if (TextUtils.isEmpty(avatar)) {
                    ImgLoader.display(
                        activity,
                        R.mipmap.ic_me_logo,
                        requireView().findViewById<android.widget.ImageView>(R.id.img_avatar)
                    )
                } else {

                    // Loads the avatar URL into a circular image, passing the same logo resource
                    // to the loader.
                    ImgLoader.displayCircleImageView(
                        activity,
                        avatar,
                        requireView().findViewById<android.widget.ImageView>(R.id.img_avatar),
                        R.mipmap.ic_me_logo
                    )
                }
            }

            override fun onRequestFailed(exception: Throwable) {
                ToastUtil.show(exception.message)
            }
        })
    }


    /**
     * Asks the banner endpoint for type 0 items; the data must be a JSON array whose elements are
     * objects with an image key.
     */
    fun banner() {
        val map = java.util.HashMap<Any, Any>()
        map["type"] = 0
        HttpClient.getInstance().postUpJson(
            HttpUrl.banner, map, "my"
        ).execute(object : HttpCallback(requireContext()) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                if (view == null) return
                val array = com.alibaba.fastjson.JSON.parseArray(data)
                for (banner in array) {
                    // The cast throws ClassCastException if an array element is not a JSON object;
                    // a missing image key adds null to the list.
                    val url = (banner as JSONObject).getString("image")
                    mBannerPath.add(url)

                }
                // Called only after every URL has been added, so the carousel starts with the full
                // list.
                showBanner()
            }

            override fun onRequestFailed(exception: Throwable) {
                ToastUtil.show(exception.message)
            }
        })
    }

    /**
     * The loader must be set before start(), since Banner calls displayImage for each path when it
     * builds its pages.
     */
    fun showBanner() {

        /**
         * 设置图片加载器
         */
        requireView().findViewById<Banner>(R.id.banner).setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                //加载图片的
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                // Uses the application context so the load is not tied to the activity that hosts
                // the carousel.
                ImgLoader.displayRoundImageView(
                    context.applicationContext,
                    path.toString(),
                    imageView, 10, R.mipmap.ic_launcher
                )
            }
        })
        // setImages returns the Banner, so start() runs on the same view right after the list is
        // assigned.
        requireView().findViewById<Banner>(R.id.banner).setImages(mBannerPath).start()

    }

}
