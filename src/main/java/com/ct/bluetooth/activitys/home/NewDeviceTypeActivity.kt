/*
 * Lets the user pick a device to add from a list of categories on the left and a two-column grid
 * of the chosen category's devices on the right. One devicelist request fills the categories, then
 * select(0) marks the first and fills the grid from its child JSON. Tapping a grid item opens
 * AddWaitActivity with that device's id, parentId, video and title; a failed request only shows a
 * toast.
 */
package com.ct.bluetooth.activitys.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.adapters.BlueToothDeviceAdapter
import com.ct.bluetooth.adapters.NewAddAdapter
import com.ct.bluetooth.bean.DeviceBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.ToastUtil

/**
 * 添加设备: the device categories on the left, the chosen category's types on the right
 */
class NewDeviceTypeActivity : BaseActivity() {
    private val mTypeAdapter = BlueToothDeviceAdapter(mutableListOf())
    private val mDeviceAdapter = NewAddAdapter(mutableListOf())

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_new_device_type
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.add_device)
        val rvType = findViewById<RecyclerView>(R.id.rv_type)
        rvType.layoutManager = LinearLayoutManager(this)
        rvType.adapter = mTypeAdapter
        val rvDevice = findViewById<RecyclerView>(R.id.rv_device)
        rvDevice.layoutManager = GridLayoutManager(this, 2)
        rvDevice.adapter = mDeviceAdapter
        // Category taps go through the same select path as the initial load, so the highlight and
        // the grid stay in step.
        mTypeAdapter.setOnItemClickListener { _, _, position -> select(position) }
        mDeviceAdapter.setOnItemClickListener { _, _, position ->
            val bean = mDeviceAdapter.getItem(position)!!
            AddWaitActivity.forward(this, bean.id, bean.parentId, bean.video, bean.title)
        }
        // The request body is an empty map; the reply's data is a JSON array of categories.
        HttpClient.getInstance().postUpJson(HttpUrl.devicelist, mutableMapOf<String, Any>(), "devicelist")
            .execute(object : HttpCallback(this) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    mTypeAdapter.setNewData(JSON.parseArray(data, DeviceBean::class.java))
                    select(0)
                }

                override fun onRequestFailed(exception: Throwable) {
                    ToastUtil.show(exception.message)
                }
            })
    }

    private fun select(position: Int) {
        val types = mTypeAdapter.data
        // Also covers an empty reply, where select(0) would otherwise index an empty list.
        if (position >= types.size) {
            return
        }
        // Exactly one category ends up marked, e.g. position 2 of 4 gives false, false, true,
        // false.
        types.forEachIndexed { index, bean -> bean.isSel = index == position }
        mTypeAdapter.notifyDataSetChanged()
        // child is JSON text nested in the category, parsed again on each selection.
        mDeviceAdapter.setNewData(JSON.parseArray(types[position].child, DeviceBean::class.java))
    }

    companion object {
        fun forward(context: Context?) {
            context?.startActivity(Intent(context, NewDeviceTypeActivity::class.java))
        }
    }
}
