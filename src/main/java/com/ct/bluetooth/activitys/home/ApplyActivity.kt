/*
 * Lets the user pick photos, uploads each one, and then submits the uploaded references with a
 * device id as an application. Tapping the first grid cell checks the storage and camera
 * permissions, then opens the album picker. Each picked path goes to onUploadIcon, which appends
 * the server's reply to image and adds an entry to imgData. Deleting a cell removes its entry from
 * both. apply() sends the collected references, and on success it opens the result screen and
 * closes this one.
 */
package com.ct.bluetooth.activitys.home

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.activitys.me.PrewActivity
import com.ct.bluetooth.adapters.ImageAdapter
import com.ct.bluetooth.bean.UploadBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.ToastUtil
import com.lzy.okgo.OkGo
import com.yanzhenjie.album.Album

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.HashMap

import pub.devrel.easypermissions.EasyPermissions

class ApplyActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_home_apply
    }

    /**
     * Comes from the extra that forward puts in the intent, and is sent unchanged in apply().
     */
    lateinit var user_device_id: String
    /**
     * Each upload reply is followed by a comma, so uploads returning "a" and then "b" give "a,b,".
     * apply() drops the final comma.
     */
    var image: String = ""
    /**
     * Index 0 always holds the empty UploadBean added in initRc, which is the add cell. Uploaded
     * images are appended after it in the order their uploads finish.
     */
    lateinit var imgData: MutableList<UploadBean>
    lateinit var mAdapter: ImageAdapter
    /**
     * All three are checked and requested together, so the picker opens only when none is missing.
     */
    var permsList: Array<String> = arrayOf<String>(
        WRITE_EXTERNAL_STORAGE,
        READ_EXTERNAL_STORAGE,
        CAMERA
    )

    companion object {
        fun forward(context: Context?, user_device_id: String) {
            val intent = Intent(context, ApplyActivity::class.java)
            intent.putExtra("user_device_id", user_device_id)
            context?.startActivity(intent)
        }
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.add_payment)
        user_device_id = intent.getStringExtra("user_device_id")
        findViewById<TextView>(R.id.tv_subimt_apply).setOnClickListener {
            apply()
        }
        initRc()
    }

    fun initRc() {
        imgData = mutableListOf()
        imgData.add(UploadBean("", ""))
        mAdapter = ImageAdapter(imgData)
        var gridLayoutManager: GridLayoutManager = GridLayoutManager(mContext, 4)
        findViewById<RecyclerView>(R.id.rc_add).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.rc_add).adapter = mAdapter
        // Only position 0, the add cell, reacts to item taps. Taps on uploaded cells do nothing
        // here.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> if (isHavaPermissions()) {
                    choiceImage()
                }
            }
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = imgData.get(position)
            when (view.id) {
                R.id.img_add -> {
                    // The placeholder has an empty path, so tapping its image does nothing instead
                    // of opening a preview.
                    if (TextUtils.isEmpty(bean.path)) return@setOnItemChildClickListener
                    PrewActivity.forward(mContext, bean.path)
                }
                R.id.iv_del -> {
                    imgData.remove(bean)
                    mAdapter.notifyDataSetChanged()
                    // Removes the reference together with its trailing comma, so the string keeps
                    // the same "x,y," shape that apply() expects.
                    image = image.replace(bean.url + ",", "")
                }

            }
        }
    }

    /**
     * Re-encodes the picked image as JPEG at quality 20 into a new file in the cache, leaving the
     * user's photo as it is, and uploads that. If the write throws, the upload still goes ahead
     * with that file.
     */
    fun onUploadIcon(filePath: String) {
        // The temp file's suffix is the original file name, so its extension may not be .jpg even
        // though the bytes written are JPEG.
        val file = File.createTempFile("upload", File(filePath).name, cacheDir)
        val baos = ByteArrayOutputStream()
        BitmapFactory.decodeFile(filePath)
            .compress(Bitmap.CompressFormat.JPEG, 20, baos);
        try {
            val fos = FileOutputStream(file)
            fos.write(baos.toByteArray())
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        OkGo.post<com.ct.bluetooth.bean.JsonBean>(HttpUrl.upload).tag(this).apply {
            // Sends the file as a multipart field named "image".
            params("image", file)
            isMultipart(true)
        }.execute(object : HttpCallback(this, true) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                // data is the server's reference for the file. The bean keeps the local path for
                // preview and data as url, so that deletion can remove it from image.
                image += data + ","
                imgData.add(UploadBean(filePath, data))
                mAdapter.notifyDataSetChanged()
            }

            override fun onRequestFailed(exception: Throwable) {
                TODO("Not yet implemented")
            }

        })
    }

    fun apply() {
        var map = HashMap<String, String>()
        map["user_device_id"] = user_device_id
        // Also catches the case where every upload has been deleted, because the removals leave
        // image as "" again.
        if (TextUtils.isEmpty(image)) {
            ToastUtil.show(getString(R.string.add_photo))
            return
        }
        // drop the trailing separator
        map["image"] = image.substring(0, image.length - 1)
        HttpClient.getInstance().postUpJson(HttpUrl.apply, map, "apply").execute(object :
            HttpCallback(this) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                // finish() takes this screen off the back stack, so pressing back from the result
                // does not return to the form.
                ApplyResultActivity.forward(mContext)
                finish()
            }

            override fun onRequestFailed(exception: Throwable) {
                TODO("Not yet implemented")
            }
        })

    }

    /**
     * Returns true only if every permission is already granted. Otherwise it starts a request with
     * code 220 and returns false, and the picker is opened later from onPermissionsGranted.
     */
    fun isHavaPermissions(): Boolean {
        val granted = EasyPermissions.hasPermissions(this, *permsList)
        if (!granted) {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.permission_required), 220, *permsList
            )
        }
        return granted
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * A denial leaves the picker closed, and the user has to tap the add cell again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        choiceImage()
    }

    /**
     * Must match the request code checked in onActivityResult.
     */
    private val RESULT_BACK_ALBUM: Int = 4
    /**
     * Allows up to 6 images per pick. A later pick adds to the earlier uploads instead of
     * replacing them.
     */
    fun choiceImage() {
        Album.album(this)
            .columnCount(3)
            .selectCount(6)
            .requestCode(RESULT_BACK_ALBUM)
            .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or any other non-OK result is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == RESULT_BACK_ALBUM) {
            var pathList = Album.parseResult(data)
            // Each path is uploaded as a separate request, so replies can arrive in a different
            // order from the selection.
            for (path in pathList) {
                onUploadIcon(path)
            }
        }
    }
}
