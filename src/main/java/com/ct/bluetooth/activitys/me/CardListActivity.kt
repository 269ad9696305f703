/*
 * Lists warranty records from the guarantee endpoint and lets the user open the logistics screen
 * for one of them. initViewsAndEvents builds the list with an empty adapter and then fetches once.
 * The response's nested data field is parsed into GuaranteeBean entries that replace the adapter
 * contents, and a click on a child view in a row opens LogisticsActivity with that row's id.
 */
package com.ct.bluetooth.activitys.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.adapters.GuaranteeAdapter
import com.ct.bluetooth.bean.GuaranteeBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.ToastUtil

class CardListActivity : BaseActivity() {
    override fun getContentViewLayoutID(): Int = R.layout.activity_me_card_list

    /**
     * Set in initRc, which runs before guarantee, so the network callback always finds it
     * initialised.
     */
    lateinit var mAdapter: GuaranteeAdapter

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.warranty_records)

        initRc()

        guarantee()
    }

    private fun initRc() {
        var list = listOf<GuaranteeBean>()

        mAdapter = GuaranteeAdapter(list)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rc).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rc).adapter = mAdapter
        // Fires for child-view clicks within a row. position indexes mAdapter.data, which holds
        // the list from the latest response.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            LogisticsActivity.forward(this, mAdapter.data[position].id)
        }
    }


    fun guarantee() {
        // The request body carries no parameters, so unlike the device list there is no paging
        // here.
        val par = hashMapOf<String, Any>()

        HttpClient.getInstance()
                .postUpJson(HttpUrl.guarantee, par, "guarantee")
                .execute(object : HttpCallback(this, true) {
                    override fun onSuccess(code: Int, msg: String, data: String) {
                        // The records are nested under a "data" key, so data is parsed as an
                        // object first. For example, {"data":[{...},{...}]} yields two
                        // GuaranteeBean entries. If the object parse yields null, the ?. passes
                        // null on to parseArray.
                        var list =
                                JSON.parseArray(
                                        JSON.parseObject(data)?.getString("data"),
                                        GuaranteeBean::class.java
                                )

                        mAdapter.setNewData(list)

                        // isNullOrEmpty treats a missing array and an empty array the same way.
                        // The RecyclerView itself stays visible, and only the hint is toggled.
                        if (list.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                        }
                    }

                    override fun onRequestFailed(exception: Throwable) {
                        ToastUtil.show(exception.message)
                    }
                })
    }

    companion object {
        fun forward(context: Context?) {
            val intent = Intent(context, CardListActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
