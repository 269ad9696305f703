/*
 * Manages the quick contacts stored on a watch, which is chosen by the "address" extra. Contacts
 * saved as JSON under "quickContact_<address>" fill a RecyclerView first. The device is then asked
 * how many slots it has, and that count becomes limit. Picking a phone contact gives it the first
 * free slot id, appends it, saves the list and sends it to the device. A long press deletes the
 * entry from the device, the list and the stored JSON together.
 */
package com.ct.watch.activitys.device

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.crrepa.ble.conn.bean.CRPContactInfo
import com.crrepa.ble.conn.listener.CRPContactListener
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import com.ct.watch.utils.DeviceConnectManager
import com.xiasuhuei321.loadingdialog.view.LoadingDialog

class QuickContactActivity : BaseActivity() {

    private var address: String? = null
    /**
     * Starts at 1, so only slot 0 is free until the device reports its real count in
     * getAllQuickContact.
     */
    var limit = 1

    override fun getContentViewLayoutID(): Int = R.layout.watch_activity_quick_contact

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        address = intent.getStringExtra("address")
        findViewById<Button>(R.id.btn_add).setOnClickListener {
            // -1 means every slot id below limit is already used by a listed contact.
            if (getId() == -1) {
                ToastUtil.show(String.format(getString(R.string.contact_max_add), limit.toString()))
                return@setOnClickListener
            }
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            // Request code 200 is the one onActivityResult checks to read the picked contact.
            startActivityForResult(intent, 200)
        }
        getAllQuickContact()
    }

    // First slot id below limit not used by a stored contact, or -1 when all are taken
    private fun getId(): Int {
        // Before the adapter exists no ids count as used, so the result is 0 whenever limit is at
        // least 1. For example, with limit 3 and stored ids [0, 2] the loop returns 1. A limit of
        // 0 gives -1 at once.
        val existIds = mContactAdapter?.data?.map { it.id } ?: arrayListOf()
        for (i in 0 until limit) {
            if (!existIds.contains(i)) {
                return i
            }
        }
        return -1
    }

    private var mContactAdapter: ContactAdapter? = null
    /**
     * Switches between the list and the empty view. The adapter and long-press handler are created
     * only on the first call; later calls just replace its data.
     */
    private fun initList(datas: MutableList<ContactInfo>) {
        if (datas.isEmpty()) {
            findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        }
        var mAdapter = mContactAdapter
        if (mAdapter == null) {
            mAdapter = ContactAdapter(datas)
            mContactAdapter = mAdapter
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = RecyclerView.VERTICAL
            findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
            // The slot id goes to the device delete call, and the position is used to remove the
            // row.
            mAdapter.setOnItemLongClickListener { adapter, view, position ->
                val item = adapter?.data?.get(position) as ContactInfo
                showDelDialog(item.id, position)
                return@setOnItemLongClickListener true
            }
        } else {
            mAdapter.setNewData(datas)
        }
    }

    private fun showDelDialog(contactId: Int, position: Int) {
        val builder = AlertDialog.Builder(this@QuickContactActivity)
        builder.setTitle(getString(R.string.delete_contact))
        builder.setMessage(getString(R.string.del_contact_sure))
        builder.setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, which ->
            DeviceConnectManager.getInstance().get(address!!)?.deleteContact(contactId)
            mContactAdapter?.remove(position)
            SpUtil.getInstance().setStringValue("quickContact_$address", JSONObject.toJSONString(mContactAdapter?.data))
            if (mContactAdapter!!.data.isEmpty()) {
                findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
            }
        })
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    /**
     * isUpload is saved in the JSON with each entry. It stays false until the device reports a
     * successful save.
     */
    class ContactInfo(): CRPContactInfo(){
        var isUpload: Boolean? = false
    }

    private fun getAllQuickContact(){
        val jsonStr = SpUtil.getInstance().getStringValue("quickContact_$address")
        // With nothing stored, initList is not called, so the adapter stays null until the first
        // contact is added.
        if(!TextUtils.isEmpty(jsonStr)){
            val list = JSONObject.parseArray(jsonStr, ContactInfo::class.java)
            initList(list)
        }

        // With no connection for this address, no loading dialog is shown and limit keeps its
        // current value.
        DeviceConnectManager.getInstance().get(address!!)?:return
        showLoading()
        DeviceConnectManager.getInstance().get(address!!)?.checkSupportQuickContact { contactConfigInfo -> // contactConfigInfo.count: 快捷联系人最大个数
            limit = contactConfigInfo.count
            Log.i("getAllQuickContact", JSONObject.toJSONString(contactConfigInfo))
            // Posting to the view runs the dismissal on the main thread, whichever thread the
            // callback arrives on.
            findViewById<RecyclerView>(R.id.mRecyclerView).post {
                dismissLoading()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and a non-null intent are checked before the picked contact is
        // read.
        if (requestCode == 200 && data != null) {
            val contactUri: Uri? = data.data
            val projection = arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
            )

            // 查询联系人
            val cursor = contentResolver.query(contactUri!!, projection, null, null, null)
            val contactInfo = ContactInfo()
            // The free slot is checked after the query, so the cursor is closed before returning
            // when no slot is left.
            val insetId = getId()
            if(insetId == -1){
                cursor?.close()
                ToastUtil.show(String.format(getString(R.string.contact_max_add), limit.toString()))
                return
            }
            contactInfo.id = insetId
            // If the cursor has no row, the entry is still added with its slot id, but without a
            // name or number.
            if (cursor != null && cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                val numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                val contactName = cursor.getString(nameIndex)
                val contactNumber = cursor.getString(numberIndex)
                Log.d("Selected_contact", "Selected contact: $contactName - $contactNumber")
                cursor.close()

                contactInfo.isUpload = false
                contactInfo.name = contactName
                // Spaces are stripped, so "123 456 789" is stored as "123456789".
                contactInfo.number = contactNumber.replace(" ", "")
            } else cursor?.close()

            // When the adapter exists this is its own data list, which is appended to and then
            // passed back through setNewData.
            val list = mContactAdapter?.data ?: arrayListOf()
            list.add(contactInfo)
            if(mContactAdapter == null){
                initList(list)
            }else{
                findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                mContactAdapter?.setNewData(list)
            }
            // The list is saved before sending, so the new entry is stored with isUpload false
            // even if the device never answers.
            val jsonString = JSONObject.toJSONString(list)
            SpUtil.getInstance().setStringValue("quickContact_$address", jsonString)
            // A new listener is set for each pick. On success it marks this contact as uploaded
            // and rewrites the whole list. On failure it only logs, so the stored flag stays
            // false.
            DeviceConnectManager.getInstance().get(address!!)?.setContactListener(object : CRPContactListener{
                override fun onSavedSuccess(id: Int) {
                    Log.i("Contact", "onSavedSuccess")
                    contactInfo.isUpload = true
                    val jsonString = JSONObject.toJSONString(list)
                    SpUtil.getInstance().setStringValue("quickContact_$address", jsonString)
                }

                override fun onSavedFail(id: Int) {
                    Log.i("Contact", "onSavedFail")
                }

            })
            DeviceConnectManager.getInstance().get(address!!)?.sendContact(contactInfo)
        }


    }

    private var loadingDialog: LoadingDialog? = null
    private fun showLoading() {
        // Each call creates a new dialog, and dismissLoading closes it and clears the reference.
        loadingDialog = LoadingDialog(this@QuickContactActivity)
        loadingDialog?.setLoadingText("loading...")?.show()
    }

    fun dismissLoading() {
        loadingDialog?.close()
        loadingDialog = null
    }
}
