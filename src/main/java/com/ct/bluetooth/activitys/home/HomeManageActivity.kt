/*
 * Lists the user's families and leads to the edit screen, either to add a new family or to edit a
 * tapped one. initRc sets up an empty adapter first. onResume then calls family(), which posts a
 * request and replaces the adapter's data with the parsed FamilyBean list. Because the load runs
 * on every resume, changes made in HomeManageEditActivity show up when the user comes back.
 */
package com.ct.bluetooth.activitys.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.adapters.FamilyAdapter
import com.ct.bluetooth.bean.FamilyBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import kotlinx.android.synthetic.main.activity_home_manage.*

class HomeManageActivity : BaseActivity() {
    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_home_manage
    }

    lateinit var mAdapter: FamilyAdapter

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        titleView.text=getString(R.string.family_management)
        // An empty id tells HomeManageEditActivity to create a new family instead of editing an
        // existing one.
        tv_add_home.setOnClickListener {
            HomeManageEditActivity.forward(this,"")
        }
        initRc()
    }

    fun initRc() {
        // Starts with an empty list so the view has an adapter before the first response arrives;
        // family() fills it later.
        mAdapter = FamilyAdapter(listOf())
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rc_family.layoutManager = layoutManager
        rc_family.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.data[position]
            HomeManageEditActivity.forward(this,item.id)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the list after returning from the edit screen, which
        // closes itself after a save.
        family()
    }
        fun family() {
            val params = HashMap<String, String>()

        HttpClient.getInstance().postUpJson(HttpUrl.family, params, "family").execute(object : HttpCallback(this) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                // The payload is an object whose "data" field holds the array, for example
                // {"data":[...]}, so it is parsed in two steps.
                val obj = JSON.parseObject(data)
                val listdata = obj.getString("data")
                val families = JSON.parseArray(listdata, FamilyBean::class.java)


                // mAdapter is lateinit, so this relies on initRc having run before any response
                // arrives.
                mAdapter.setNewData(families)


            }

            override fun onRequestFailed(exception: Throwable) {
                TODO("Not yet implemented")
            }
        })
    }

    companion object {
        fun forward(context: Activity?) {
            val intent = Intent(context, HomeManageActivity::class.java)
            // Request code 200 identifies this screen's result for the caller.
            context?.startActivityForResult(intent, 200)
        }
    }
}
