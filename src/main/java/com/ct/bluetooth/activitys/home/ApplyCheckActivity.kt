/*
 * Shows a warranty claim form for one device and submits it to the server. forward passes the
 * device as JSON, and initViewsAndEvents reads it back, fills the header, wires the click
 * handlers, sets up the photo grid and calls parameters. parameters fills the receiving and
 * mailing address views and the two picker lists. Each photo goes through permission check,
 * choiceImage, then onUploadIcon, which adds the server's returned value to both image and
 * imgData. guaranteeadd then posts the form fields, image and address_id.
 */
package com.ct.bluetooth.activitys.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.clj.fastble.BleManager
import com.ct.bluetooth.Glid.GlideEngine
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.activitys.me.PrewActivity
import com.ct.bluetooth.adapters.ImageAdapter
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.bean.UploadBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.ToastUtil
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.lzy.okgo.OkGo
import com.yanzhenjie.album.Album
import java.io.File
import pub.devrel.easypermissions.EasyPermissions

class ApplyCheckActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Uploaded image values, each followed by a comma; for example, uploads returning "a" then "b"
     * give "a,b,".
     */
    var image:String=""
    /**
     * Starts empty and is set by parameters from the mail block, or by a result under request code
     * 300; guaranteeadd sends it.
     */
    var address_id: String? = ""
    lateinit var mAdapter: ImageAdapter
    /**
     * Index 0 always holds the empty placeholder from initRc; uploaded photos are added after it.
     */
    lateinit var imgData: MutableList<UploadBean>
    lateinit var homeBean:HomeBean
    /**
     * Filled from the "problem" and "logistics" arrays in parameters; the pickers show these lists
     * and read the chosen entry by index.
     */
    var problemList  :MutableList<String> = mutableListOf()
    var logisticsList  :MutableList<String> = mutableListOf()

    //代表 写/读/相机
    var permsList = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text=getString(R.string.claim_warranty)
        // Rebuilds the device from the JSON extra that forward writes under the same key.
        homeBean = JSONObject.parseObject(intent.getStringExtra("homeBean"), HomeBean::class.java)

        // Checks the connection once, when the screen is set up; the label does not change later.
        if (BleManager.getInstance().isConnected(homeBean.device_sn)) {
            findViewById<TextView>(R.id.tvStatus).text =
                "${getString(R.string.status)}：   ${getString(R.string.connected)}"
        } else {
            findViewById<TextView>(R.id.tvStatus).text =
                "${getString(R.string.status)}：   ${getString(R.string.disconnect)}"
        }

        findViewById<TextView>(R.id.tvDeviceName).text = homeBean.device_name
        findViewById<TextView>(R.id.tvOverdue).text =
            "${getString(R.string.warranty_card)}：${homeBean.overdue} ${getString(R.string.expired)}"
        findViewById<TextView>(R.id.tvDeviceSn).text =
            "${getString(R.string.name)}：${homeBean.devicetype}"
        findViewById<TextView>(R.id.tvDeviceId).text = "ID：${homeBean.device_id}"
        ImgLoader.display(mContext, homeBean.image, findViewById(R.id.ivImg))

        findViewById<TextView>(R.id.tv_logistics).setOnClickListener {
            showPickerView()
        }
        findViewById<TextView>(R.id.tv_ask).setOnClickListener {
            showPickerViewProblem()
        }
        findViewById<LinearLayout>(R.id.ll_address).setOnClickListener {
            SelAddressActivity.forward(this,true)
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            guaranteeadd()
        }
        initRc()
        parameters()
    }

    /**
     * Sets up a three-column grid backed by imgData, seeded with one empty UploadBean as the add
     * tile.
     */
    fun initRc() {
        imgData = listOf(
            UploadBean("", "")
        ).toMutableList()
        mAdapter = ImageAdapter(imgData)
        val layoutManager = GridLayoutManager(mContext, 3)
        findViewById<RecyclerView>(R.id.rc_add).layoutManager =
            layoutManager
        findViewById<RecyclerView>(R.id.rc_add).adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            //点击事件
            if (mAdapter.data.size >= 2) {

            } else {
                when (position) {
                    0 -> {
                        // If permissions are missing, this requests them and returns false; the
                        // picker then opens from onPermissionsGranted.
                        if (isHavaPermissions()) {
                            choiceImage()
                        }
                    }

                }
            }
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = imgData.get(position)
            when (view.id) {
                R.id.iv_del -> {
                    imgData.remove(bean)
                    mAdapter.notifyDataSetChanged()
                    // Removes this photo's value and its trailing comma from image, so image and
                    // imgData stay in step; "a,b," minus "a" becomes "b,".
                    image = image.replace(bean!!.url + ",", "")
                }
                R.id.img_add -> {
                    // The placeholder has an empty path, so tapping it does not open a preview;
                    // only uploaded photos open PrewActivity.
                    if (TextUtils.isEmpty(bean?.path)) {

                    } else {
                        PrewActivity.forward(
                            mContext,
                            bean?.path
                        )
                    }
                }

            }

        }
    }

    /**
     * Builds the claim request from the current views and fields. It stops with a toast, and sends
     * nothing, if no photo has been uploaded.
     */
    fun guaranteeadd() {
        var args: HashMap<Any, Any?> = HashMap()
        args.put("user_device_id", homeBean!!.id)
        args.put("ask", findViewById<TextView>(R.id.tv_ask).text.toString())
        args.put("answer", findViewById<EditText>(R.id.ed_answer).text.toString())

        if (TextUtils.isEmpty(image)) {
            ToastUtil.show(getString(R.string.add_photo))
            return
        }
        // Drops the trailing comma, so "a,b," is sent as "a,b".
        args.put("images", image.substring(0, image.length - 1))
        args.put("address_id", address_id!!)
        args.put("logistics", findViewById<TextView>(R.id.tv_logistics).text.toString())
        args.put("order_no", findViewById<EditText>(R.id.ed_order_no).text.toString())
        HttpClient.getInstance().postUpJson(HttpUrl.guaranteeadd, args, "guaranteeadd").execute(
            object : HttpCallback(this) {
                // On success, shows the server message and closes the screen.
                override fun onSuccess(code: Int, msg: String, data: String) {
                    ToastUtil.show(msg)
                    finish()
                }

                override fun onRequestFailed(exception: Throwable) {
                    TODO("Not yet implemented")
                }
            }
        )
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_home_apply_check
    }
    /**
     * Posts an empty body and fills the form from the reply: receiving contact, optional mailing
     * contact, and the problem and logistics choices.
     */
    fun parameters() {
        var args: HashMap<Any, Any?> = HashMap()
        HttpClient.getInstance().postUpJson(HttpUrl.parameters, args, "parameters").execute(
            object : HttpCallback(this) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    var jsonObject = JSON.parseObject(data)
                    var receiving = jsonObject.getJSONObject("receiving")
                    var rname = receiving.getString("rname")
                    var rphone = receiving.getString("rphone")
                    var raddress = receiving.getString("raddress")
                    findViewById<TextView>(R.id.tv_receiving_name).text =
                        "${rname}（${rphone}）"
                    findViewById<TextView>(R.id.tv_receiving_address).text =
                        raddress
                    // The mail block is read only when its string form is non-empty; without it,
                    // the mail views and address_id keep their old values.
                    if (!TextUtils.isEmpty(jsonObject.getString("mail"))) {
                        var mail = jsonObject.getJSONObject("mail")
                        var name = mail?.getString("name")
                        var phone = mail?.getString("phone")
                        var address = mail?.getString("address")
                        var province = mail?.getString("province")
                        var city = mail?.getString("city")
                        var area = mail?.getString("area")
                        var id = mail?.getString("id")
                        findViewById<TextView>(R.id.tv_mail_name).text =
                            "${name}（${phone}）"
                        // When province and city match, the city is left out so the name does not
                        // repeat; province "P", city "P", area "A", address "S" shows "PAS".
                        if(province==city){
                            findViewById<TextView>(R.id.tv_mail_address).text =
                                "${province}${area}${address}"
                        }else{
                            findViewById<TextView>(R.id.tv_mail_address).text =
                                "${province}${city}${area}${address}"
                        }

                            // The mail entry's id becomes the default address_id for submission.
                            address_id = id
                    }
                    var problem = jsonObject.getJSONArray("problem")
                    for (item in problem) {
                        var entry = item as JSONObject
                        problemList.add(entry.getString("title"))
                    }
                    // Preselects the first problem so the field has a value before the user opens
                    // the picker.
                    findViewById<TextView>(R.id.tv_ask).text = problemList.get(0)

                    var logistics = jsonObject.getJSONArray("logistics")
                    for (item in logistics) {
                        var entry = item as JSONObject
                        logisticsList.add(entry.getString("title"))
                    }
                    // Preselects the first logistics option in the same way.
                    findViewById<TextView>(R.id.tv_logistics).text = logisticsList.get(0)

                }

                override fun onRequestFailed(exception: Throwable) {
                    TODO("Not yet implemented")
                }
            }
        )
    }

    /**
     * Opens a single-column picker over problemList; if the chosen index is outside the list,
     * getOrNull yields null and the label is left unchanged.
     */
    fun showPickerViewProblem() {
        val pvOptions = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, option2, options3, v ->
                findViewById<TextView>(R.id.tv_ask).text =
                    problemList.getOrNull(options1) ?: return@OnOptionsSelectListener
            })
            .setTitleText("")
            .setSubmitText(getString(R.string.ok))
            .setCancelText(getString(R.string.cancel))
            .setTitleColor(Color.BLACK)
            .setTitleSize(15)
            .setOutSideCancelable(false)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .build<String>()

        // Uses the list contents at the moment of opening, so the picker shows nothing new until
        // parameters has filled the list.
        pvOptions?.setPicker(problemList, null, null)
        pvOptions?.show()
    }

    /**
     * Works the same way as showPickerViewProblem, but for logisticsList and tv_logistics.
     */
    fun showPickerView() {
        val pvOptions = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, option2, options3, v ->
                findViewById<TextView>(R.id.tv_logistics).text =
                    logisticsList.getOrNull(options1) ?: return@OnOptionsSelectListener
            })
            .setTitleText("")
            .setSubmitText(getString(R.string.ok))
            .setCancelText(getString(R.string.cancel))
            .setTitleColor(Color.BLACK)
            .setTitleSize(15)
            .setOutSideCancelable(false)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .build<String>()

        pvOptions?.setPicker(logisticsList, null, null)
        pvOptions?.show()
    }

    /*
    * 判断是否有权限
    * */
    fun isHavaPermissions(): Boolean {
        // Checks all three permissions in permsList together; if any one is missing, all are
        // requested under code 220.
        val have = EasyPermissions.hasPermissions(this, *permsList)
        if (!have) {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.permission_required),
                220,
                *permsList
            )
        }
        return have
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Hands the grant result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }

    /**
     * Opens the picker whatever request code or permissions came back, since this screen only
     * requests one permission set.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        //权限通过后的回调
        choiceImage()
    }

    /**
     * Opens the gallery for any media type, one item at a time, and uploads the real path of the
     * first item returned.
     */
    fun choiceImage() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofAll())
            .setSelectMaxFileSize(10240L)
            .setSelectionMode(SelectModeConfig.SINGLE)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    // A null or empty result, like onCancel, changes nothing.
                    if (result != null) {
                        if (result.size > 0) {
                            val localMedia = result[0]
                            onUploadIcon(localMedia.realPath)
                        }
                    }
                }

                override fun onCancel() {
                }
            })
    }

    private val RESULT_BACK_ALBUM = 4

    /**
     * Handles two results: an album pick under RESULT_BACK_ALBUM, whose first path is uploaded,
     * and an address choice under 300.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RESULT_BACK_ALBUM ->
                if (data != null) {
                    // 获取返回的图片路径
                    val result = Album.parseResult(data)
                    onUploadIcon(result[0])
                }
            // Replaces the mail views and address_id with the name, phone, address and id extras;
            // the address string is shown as it is, with no province or city joining.
            300 ->
                if (data != null) {
                    val name: String? = data.getStringExtra("name")
                    val phone: String? = data.getStringExtra("phone")
                    val address: String? = data.getStringExtra("address")
                    val id: String?  = data.getStringExtra("id")
                    findViewById<TextView>(R.id.tv_mail_name).text =
                        "${name}（${phone}）"
                    findViewById<TextView>(R.id.tv_mail_address).text =
                        address
                    address_id = id
                }
        }
    }

    /**
     * Posts the file as multipart field "image" and tags the request with this activity. The
     * returned data is the value kept for submission.
     */
    fun onUploadIcon(filePath: String) {
        val file = File(filePath)
        OkGo.post<com.ct.bluetooth.bean.JsonBean>(HttpUrl.upload)
            .tag(this)
            .params("image", file)
            .isMultipart(true)
            .execute(object : HttpCallback(this, true) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    // Adds to both the submit string and the grid, so the delete handler can later
                    // remove the same value from each.
                    image += ("$data,")
                    imgData.add(UploadBean(filePath, data))
                    mAdapter.notifyDataSetChanged()
                }

                override fun onRequestFailed(exception: Throwable) {
                    TODO("Not yet implemented")
                }
            })
    }

    companion object {
        /**
         * Serializes the device to JSON under "homeBean" for initViewsAndEvents to parse; with a
         * null context, nothing is started.
         */
        fun forward(context: Context?, homeBean: HomeBean){
            val intent=Intent(context,ApplyCheckActivity::class.java)
            intent.putExtra("homeBean",JSON.toJSONString(homeBean))
            context?.startActivity(intent)
        }
    }
}
