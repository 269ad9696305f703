/*
 * Shows a device list fetched from the home endpoint in a pull-to-refresh RecyclerView.
 * initViewsAndEvents first builds the adapter and list, then wires swipe-to-refresh to the same
 * fetch, then loads once. Each successful response replaces the adapter data and switches between
 * the list and an empty hint.
 */
package com.ct.bluetooth.activitys.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.adapters.ApplyListAdapter
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.ToastUtil

class ApplyListActivity : BaseActivity() {
    override fun getContentViewLayoutID(): Int = R.layout.activity_me_apply_list

    /**
     * Assigned in initDeviceList, which runs before the first deviceList call, so the success
     * callback never reaches it uninitialised.
     */
    lateinit var mAdapter: ApplyListAdapter
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.device_list)

        initDeviceList()

        // A pull re-runs the identical request, so refreshing replaces the list rather than
        // appending to it.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener { deviceList() }

        deviceList()
    }

    /**
     * Always asks for page 1 with pageSize 100 and never requests later pages, so only that first
     * page can ever be shown.
     */
    private fun deviceList() {
        val par = hashMapOf<String, Any>()
        par["page"] = 1
        par["pageSize"] = 100

        HttpClient.getInstance()
                .postUpJson(HttpUrl.home, par, "home")
                .execute(object :
                        HttpCallback(this, true) {
                    override fun onSuccess(code: Int, msg: String, data: String) {
                        val mSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
                        // The spinner is stopped in both the success and failure paths, so a pull
                        // never leaves it running.
                        mSwipeRefreshLayout.isRefreshing = false

                        // data is expected to be a JSON array of HomeBean objects, and the parsed
                        // list goes straight into the adapter.
                        val list = JSON.parseArray(data, HomeBean::class.java)

                        mAdapter.setNewData(list)
                        // Show the empty hint instead of the list when there are no devices
                        if (list == null || list.size == 0) {
                            // The whole refresh layout is hidden, so the empty hint takes the
                            // list's place.
                            mSwipeRefreshLayout.visibility = View.GONE
                            findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                        } else {
                            mSwipeRefreshLayout.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                        }
                    }

                    override fun onRequestFailed(exception: Throwable) {
                        // On failure the current rows and the list/empty visibility are left as
                        // they were; only a toast is shown.
                        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
                        ToastUtil.show(exception.message)
                    }
                })
    }

    private fun initDeviceList() {
        val list = arrayListOf<HomeBean>()

        mAdapter = ApplyListAdapter(list)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rc_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rc_list).adapter = mAdapter
    }

    companion object {
        fun forward(context: Context?) {
            val intent = Intent(context, ApplyListActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
