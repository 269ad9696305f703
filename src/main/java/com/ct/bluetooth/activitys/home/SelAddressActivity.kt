/*
 * Shows the user's saved addresses in a vertical list loaded from the server, and lets them add,
 * edit, delete or set a default address. When started with the isSelAddress extra set to true,
 * tapping a row returns that address to the caller and closes the screen. The list is reloaded by
 * address() on every onResume, and again after each successful set-default or delete request, so
 * the adapter always shows the latest server state. address() writes into mAdapter, so initRc must
 * have created the adapter before the first load. Callers start the screen through the companion
 * forward methods with request code 300, and a picked address comes back with result code 220.
 */
package com.ct.bluetooth.activitys.home

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.adapters.AddressAdapter
import com.ct.bluetooth.bean.AddressBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.ToastUtil

class SelAddressActivity : BaseActivity() {

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_home_address
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        val titleView: TextView = findViewById(R.id.titleView)
        titleView.text = getString(R.string.address_management)

        val tvAddAddress: TextView = findViewById(R.id.tv_add_address)
        tvAddAddress.setOnClickListener {
            // Opens AddressActivity with 1 and an empty id, while the edit button passes 2 and the
            // row's id.
            AddressActivity.forward(this, 1, "")
        }
        initRc()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume makes additions or edits made in AddressActivity show up when
        // the user comes back.
        address()
    }

    fun initRc() {
        // The adapter starts empty; address() later replaces its contents with setNewData.
        mAdapter = AddressAdapter(emptyList())
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val rcAddress: RecyclerView = findViewById(R.id.rc_address)
        rcAddress.layoutManager = layoutManager
        rcAddress.adapter = mAdapter
        // One listener serves every clickable child of a row, branching on the view id; position
        // indexes mAdapter.data.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->

            when (view.id) {
                R.id.tv_fault -> {
                    val bean = mAdapter.data[position]
                    // Already the default address: nothing to do
                    if (bean.fault != "1") {
                        setAddressDefault(bean)
                    }
                }

                R.id.tv_del_address -> {
                    // Deletion needs confirmation; the row's id is read from mAdapter.data only
                    // when OK is pressed, not when the dialog opens.
                    val mDialog = AlertDialog.Builder(this)
                        .setTitle(R.string.address_management)
                        .setMessage(R.string.del_sure)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(
                            R.string.ok,
                            DialogInterface.OnClickListener { _, _ ->
                                addressdel(mAdapter.data[position].id)
                            }).show()
                    // getButton returns the dialog's buttons only after show(), so the colours are
                    // set after the dialog is shown.
                    val nbutton: Button = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    nbutton.setTextColor(resources.getColor(android.R.color.darker_gray))
                    val pbutton: Button = mDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    pbutton.setTextColor(resources.getColor(R.color.black))
                }

                R.id.tv_edit_address -> {
                    AddressActivity.forward(
                        this,
                        2,
                        mAdapter.data[position].id
                    )
                }

                R.id.ll_sel -> {
                    // Outside selection mode, tapping the row does nothing.
                    if (intent.getBooleanExtra("isSelAddress", false)) {
                        val data = Intent()
                        data.putExtra("name", mAdapter.data[position].name)
                        data.putExtra("phone", mAdapter.data[position].phone)
                        // The city is dropped when it equals the province, so it does not appear
                        // twice; province "P", city "P", area "A", address "X" gives "PAX", while
                        // city "Q" gives "PQAX".
                        val address =
                            if (mAdapter.data[position].province == mAdapter.data[position].city) {
                                mAdapter.data[position].province + mAdapter.data[position].area + mAdapter.data[position].address
                            } else {
                                mAdapter.data[position].province + mAdapter.data[position].city + mAdapter.data[position].area + mAdapter.data[position].address
                            }
                        data.putExtra("address", address)
                        data.putExtra("id", mAdapter.data[position].id)
                        // The caller reads name, phone, address and id from the result intent,
                        // which uses result code 220.
                        setResult(220, data)
                        finish()
                    }
                }
            }
        }
    }


    lateinit var mAdapter: AddressAdapter
    /**
     * Posts an empty body; the response's data string is a JSON object whose "data" field holds
     * the address array, parsed into AddressBean items that replace the list.
     */
    fun address() {
        val hashMap = hashMapOf<String, Any>()
        HttpClient.instance.postUpJson(HttpUrl.address, hashMap, "address")
            .execute(object : HttpCallback(this@SelAddressActivity) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    val adressList: List<AddressBean> =
                        JSON.parseArray(JSON.parseObject(data).getString("data"), AddressBean::class.java)
                    mAdapter.setNewData(adressList)
                }

                override fun onRequestFailed(exception: Throwable) {
                    TODO("Not yet implemented")
                }
            })

    }

    /**
     * Sends every field of the address back to the addressedit endpoint, adding its id as
     * address_id, then reloads the list so the new default is shown.
     */
    fun setAddressDefault(addressBean: AddressBean) {
        // fault = 1 marks the address as the default one
        val hashMap = hashMapOf<String, Any>()
        hashMap["fault"] = 1
        hashMap["name"] = addressBean.name
        hashMap["phone"] = addressBean.phone
        hashMap["province"] = addressBean.province
        hashMap["city"] = addressBean.city
        hashMap["area"] = addressBean.area
        hashMap["address"] = addressBean.address
        hashMap["address_id"] = addressBean.id
        HttpClient.instance.postUpJson(HttpUrl.addressedit, hashMap, "address")
            .execute(object : HttpCallback(this@SelAddressActivity) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    address()
                }

                override fun onRequestFailed(exception: Throwable) {
                    TODO("Not yet implemented")
                }
            })
    }

    /**
     * Deletes by id, shows the server's message, then reloads the list.
     */
    fun addressdel(address_id: String) {
        val hashMap = hashMapOf<String, Any>()
        hashMap["address_id"] = address_id
        HttpClient.instance.postUpJson(HttpUrl.addressdel, hashMap, "addressdel")
            .execute(object : HttpCallback(this@SelAddressActivity) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    ToastUtil.show(msg)
                    address()
                }

                override fun onRequestFailed(exception: Throwable) {
                    TODO("Not yet implemented")
                }
            })
    }


    companion object {
        /**
         * Without the extra, isSelAddress reads as false, so rows cannot be picked and nothing is
         * returned.
         */
        fun forward(context: Activity?) {
            val starter = Intent(context, SelAddressActivity::class.java)
            context?.startActivityForResult(starter, 300)
        }

        fun forward(context: Activity?, isSelAddress: Boolean) {
            val starter = Intent(context, SelAddressActivity::class.java)
            starter.putExtra("isSelAddress", isSelAddress)
            context?.startActivityForResult(starter, 300)
        }
    }
}
