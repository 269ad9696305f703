/*
 * Collects a feedback report made of a type, text, uploaded images and a contact number, then
 * posts it as JSON. Choosing an image runs through a permission check, a single-item gallery pick
 * and a multipart upload. Each upload's returned URL is appended to a comma-terminated image
 * string and shown in the grid, whose first item is a placeholder tile that opens the picker.
 * Submit strips the trailing comma from that string and sends the map; a successful post shows the
 * server message and closes the screen.
 */
package com.ct.watch.activitys.my

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.Glid.GlideEngine
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.activitys.me.PrewActivity
import com.ct.bluetooth.adapters.ImageAdapter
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

import java.io.File

import kotlinx.android.synthetic.main.watch_activity_feedback.*

import pub.devrel.easypermissions.EasyPermissions

class FeedBackActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    lateinit var mAdapter: ImageAdapter
    /**
     * Grid items. Index 0 is the empty placeholder added in initRc, and uploaded images follow in
     * upload order.
     */
    lateinit var imgData: MutableList<UploadBean>
    /**
     * Uploaded image URLs, each followed by a comma, e.g. "u1,u2,". onUploadIcon and the delete
     * handler keep it in step with imgData.
     */
    var image = ""
    /**
     * All three must be held before the picker opens. onPermissionsGranted compares the granted
     * list against this array's size.
     */
    var permsList = arrayOf(
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.CAMERA
    )
    private val RESULT_BACK_ALBUM: Int = 4

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        tv_history.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@FeedBackActivity, HistoryFeedBackActivity::class.java))
            }
        })
        initRc()

        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val param = mutableMapOf<Any, Any>()
                if (rb_function.isChecked) {
                    param["type"] = "1"
                } else {
                    param["type"] = "2"
                }
                // Checks run content, then images, then phone, and each failure stops with its own
                // toast, so the first missing field is the one reported.
                val content = et_feedback.text.toString().trim()
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(getString(R.string.warn_input_feed_content))
                    return
                }
                param["content"] = content
                if (TextUtils.isEmpty(image)) {
                    ToastUtil.show(getString(R.string.add_photo))
                    return
                }
                // Drops the trailing comma, so "u1,u2," becomes "u1,u2". The empty check above
                // keeps length - 1 from going negative.
                param["images"] = image.substring(0, image.length - 1)


                val phone = et_phone.text.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(getString(R.string.warn_input_contact))
                    return
                }
                param["mobile"] = phone
                feedback(param)
            }
        })
    }

    fun feedback(map: MutableMap<Any, Any>) {
        // Posts the map as JSON under the tag "feedback". Only the success path is handled here:
        // it shows the server message and closes the screen.
        HttpClient.instance.postUpJson(HttpUrl.feedback, map, "feedback")
            .execute(object : HttpCallback(this, true) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    ToastUtil.show(msg)
                    finish()

                }
            })
    }

    fun initRc() {
        // Starts with one empty UploadBean as the add tile, so uploads appended later never take
        // position 0.
        imgData = mutableListOf(UploadBean("", ""))
        mAdapter = ImageAdapter(imgData)
        val gridLayoutManager = GridLayoutManager(mContext, 3)

        rc_add.layoutManager = gridLayoutManager
        rc_add.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                // Only position 0, the placeholder, opens the picker. Taps on uploaded images are
                // handled by the child-click listener below.
                when (position) {
                    0 -> {
                        if (isHavaPermissions()) {
                            choiceImage()
                        }
                    }
                }
            }
        })
        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                val uploadBean = imgData[position]
                when (view.id) {
                    R.id.iv_del -> {
                        // Removes the item from the grid and its "url," entry from the image
                        // string, so a removed upload is not submitted.
                        imgData.remove(uploadBean)
                        mAdapter.notifyDataSetChanged()
                        image = image.replace("${uploadBean.url},", "")
                    }
                    R.id.img_add -> {
                        // The placeholder has an empty path, so a child tap on it does nothing.
                        // Uploaded items open PrewActivity with their local file path.
                        if (TextUtils.isEmpty(uploadBean.path)) {
                            return
                        }
                        PrewActivity.forward(mContext, uploadBean.path);

                    }
                }
            }
        }
        )
    }

    /**
     * Returns true only when every permission is already held. Otherwise it asks under request
     * code 220 and returns false; the picker then opens once all of them are granted.
     */
    fun isHavaPermissions(): Boolean {
        if (!EasyPermissions.hasPermissions(this, *permsList)) {//获取权限
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.permission_required),
                220,
                *permsList
            )
        } else {
            return true
        }
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Opens the picker only when the granted list is at least as long as permsList, i.e. all
        // three permissions from the 220 request are granted.
        if (perms.size >= permsList.size) choiceImage()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }

    override fun getContentViewLayoutID() = R.layout.watch_activity_feedback

    fun choiceImage() {
        PictureSelector.create(this@FeedBackActivity)
            .openGallery(SelectMimeType.ofAll())
            .setSelectMaxFileSize(10240) //文件大小 10M
            .setSelectionMode(SelectModeConfig.SINGLE)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: ArrayList<LocalMedia?>?) {
                    // Single selection mode means only the first result is used, and its local
                    // realPath is the file that gets uploaded.
                    if (null != result && result.size > 0) {
                        val media = result[0]!!
                        val path = media.realPath
                        onUploadIcon(path)
                    }
                }

                override fun onCancel() {}
            })
    }

    fun onUploadIcon(filePath: String) {
        val file = File(filePath)
        // Sends the file as the multipart field "image". On success, the returned data string is
        // the URL: it is appended to image and stored alongside the local path for preview.
        OkGo.post<com.ct.bluetooth.bean.JsonBean>(HttpUrl.upload)
            .tag(this)
            .params("image", file)
            .isMultipart(true)
            .execute(object : HttpCallback(this, true) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    image = "$image$data,"
                    imgData.add(UploadBean(filePath, data))
                    mAdapter.notifyDataSetChanged()

                }
            })
    }


}
