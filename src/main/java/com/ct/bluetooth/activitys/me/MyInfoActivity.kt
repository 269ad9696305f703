/*
 * Shows the signed-in user's profile and lets them change the avatar, edit the password, log out
 * or cancel the account. On creation it wires the click handlers, then my() loads the id, nickname
 * and avatar from the server. To change the avatar, the user first sees a consent dialog. Its OK
 * button shows a top-anchored info dialog, checks or requests the media and camera permissions,
 * and then opens the gallery picker. The chosen file is uploaded, the returned value is stored in
 * avatar and displayed, and myedit() sends it to the server. Log out clears the stored token
 * locally, while account cancellation clears it only after the server call succeeds.
 */
package com.ct.bluetooth.activitys.me

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alibaba.fastjson.JSON
import com.ct.bluetooth.Glid.GlideEngine
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.activitys.home.EditPasswordActivity
import com.ct.bluetooth.activitys.login.LoginActivity
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.lzy.okgo.OkGo
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.util.ArrayList

class MyInfoActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    //权限申请
    private var permissionDialog: AlertDialog? = null
    /**
     * Explanatory dialog shown at the top of the screen while the system permission prompt is up;
     * showPermissionRequestDialog2 builds a new instance each time, so this field only refers to
     * the latest one.
     */
    private var permissionDialog2: Dialog? = null
    /**
     * Runtime permissions requested before opening the picker; the consent dialog's OK handler
     * appends them, choosing the media permission by SDK level.
     */
    var permission: MutableList<String> = ArrayList()
    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_my_info
    }

    /**
     * Written by onUploadIcon on a successful upload, just before myedit() reads it to build its
     * request.
     */
    private var avatar: String = ""
    /**
     * Only registers listeners and starts the profile request; nothing is displayed from the
     * server until my() responds.
     */
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.personal_information)
        findViewById<LinearLayout>(R.id.ll_password_edit).setOnClickListener {
            EditPasswordActivity.forward(this@MyInfoActivity)
        }
        findViewById<ImageView>(R.id.img_avatar).setOnClickListener {
            // Tapping the avatar starts the consent and permission flow rather than opening the
            // picker directly.
            isHavaPermissions()
        }
        findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            // Logging out makes no server call: confirming clears the stored token and opens the
            // login screen.
            val dialog =
                AlertDialog.Builder(this@MyInfoActivity).setTitle(R.string.logout).setMessage(R.string.logout_des).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok
                ) { _, _ ->
                    SpUtil.getInstance().setStringValue(SpUtil.TOKEN, "")
                    LoginActivity.forward(this@MyInfoActivity)
                }.show()
            // Dialog buttons exist only after show(), so they are recoloured afterwards.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(android.R.color.darker_gray))
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.black))

        }
        findViewById<LinearLayout>(R.id.ll_logoff).setOnClickListener {
            // Confirming here calls logoff(), which must succeed on the server before the token is
            // cleared.
            val dialog =
                AlertDialog.Builder(this@MyInfoActivity).setTitle(R.string.account_cancellation).setMessage(R.string.cancel_account_des).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok
                ) { _, _ ->
                    logoff()
                }.show()
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(android.R.color.darker_gray))
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.black))

        }
        my()
    }

    private fun showPermissionRequestDialog() {
        // The OK handler shows the info dialog first, so it is visible while permissions are
        // checked or requested.
        permissionDialog = AlertDialog.Builder(this).setMessage(getString(R.string.top_tip3)).setTitle(getString(R.string.top_tips)).setCancelable(true).setPositiveButton(getString(R.string.ok)) { di, i ->
                showPermissionRequestDialog2()
                // Android 13 (TIRAMISU) and later request READ_MEDIA_IMAGES, while older versions
                // request READ_EXTERNAL_STORAGE. CAMERA is added in both cases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permission.add(Permission.READ_MEDIA_IMAGES)
                } else {
                    permission.add(Permission.READ_EXTERNAL_STORAGE)
                }
                permission.add(Permission.CAMERA)
                // When everything is already granted, no system prompt is shown: the picker opens
                // at once and the dialogs are closed.
                if (XXPermissions.isGranted(this@MyInfoActivity, permission)) {
                    choiceImage()
                    hidePermissionRequestDialog2()
                    di.dismiss()
                } else {
                    XXPermissions.with(this@MyInfoActivity) // 申请多个权限
                        .permission(permission)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: List<String>, all: Boolean) {
                                // The picker opens only when every requested permission is
                                // granted; a partial grant shows a toast and leaves the info
                                // dialog on screen.
                                if (all) {
                                    choiceImage()
                                    hidePermissionRequestDialog2()
                                    di.dismiss()
                                } else {
                                    ToastUtil.show(getString(R.string.permisson_tip))
                                }
                            }
                        })
                }
            }.setNegativeButton(getString(R.string.cancel)) { dialog, which -> }.create()
        permissionDialog?.show()
    }

    fun hidePermissionRequestDialog2() {
        permissionDialog2?.dismiss()
    }

    /**
     * Builds the dialog from permission_request_dialog and fills the title and message views if
     * the layout contains them.
     */
    fun showPermissionRequestDialog2() {
        // 创建对话框实例
        permissionDialog2 = Dialog(this)

        // 设置对话框样式
        permissionDialog2!!.setContentView(R.layout.permission_request_dialog)
        permissionDialog2!!.setCancelable(true)

        // 设置标题和消息文本
        val messageTextView: TextView? = permissionDialog2!!.findViewById(R.id.messageTextView)
        val titleTextView: TextView? = permissionDialog2!!.findViewById(R.id.titleTextView)
        messageTextView?.text = getString(R.string.top_tip2)
        titleTextView?.text = getString(R.string.top_tips)

        // 设置置顶显示
        val window = permissionDialog2!!.window
        // The window may be null; when present, TOP gravity moves the dialog to the top edge so it
        // stays clear of the centred system prompt.
        if (window != null) {
            val layoutParams: WindowManager.LayoutParams = window.attributes
            layoutParams.gravity = Gravity.TOP
            window.attributes = layoutParams
        }
        permissionDialog2!!.show()
    }

    private fun hidePermissionRequestDialog() {
        permissionDialog?.dismiss()
    }

    /**
     * Posts an empty JSON body; only a success response clears the token and returns to login,
     * while a failure shows the exception message and keeps the session.
     */
    fun logoff() {
        val params = mutableMapOf<Any,Any>()
        HttpClient.getInstance()
            .postUpJson(HttpUrl.logoff, params, "logoff")
            .execute(object : HttpCallback(this@MyInfoActivity) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    SpUtil.getInstance().setStringValue(SpUtil.TOKEN, "")
                    LoginActivity.forward(this@MyInfoActivity)
                }
                override fun onRequestFailed(exception: Throwable) {
                    ToastUtil.show(exception.message)
                }
            })
    }

    /**
     * Parses the response data as a JSON object and reads id, nickname and avatar; the ic_me_logo
     * image is passed to the loader alongside the avatar.
     */
    fun my() {
        val params = mutableMapOf<Any,Any>()
        HttpClient.getInstance()
            .postUpJson(HttpUrl.my, params, "my")
            .execute(object : HttpCallback(this@MyInfoActivity) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    val json = JSON.parseObject(data)
                    val id = json.getString("id")
                    val nickname = json.getString("nickname")
                    // This local avatar shadows the field, so loading the profile does not change
                    // the value myedit() would send.
                    val avatar = json.getString("avatar")
                    findViewById<TextView>(R.id.tv_nickname).text = nickname
                    findViewById<TextView>(R.id.tv_id).text = id
                    ImgLoader.displayCircleImageView(mContext, avatar, findViewById<ImageView>(R.id.img_avatar), R.mipmap.ic_me_logo)
                }

                override fun onRequestFailed(exception: Throwable) {
                    ToastUtil.show(exception.message)
                }
            })
    }

    /**
     * Sends the avatar field as the only parameter; the success response is ignored and a failure
     * only shows a toast.
     */
    fun myedit() {
        val params: MutableMap<Any, Any> = mutableMapOf()
        params.put("avatar", avatar)
        HttpClient.getInstance()
            .postUpJson(HttpUrl.myedit, params, "my")
            .execute(object : HttpCallback(this@MyInfoActivity) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                }

                override fun onRequestFailed(exception: Throwable) {
                    ToastUtil.show(exception.message)
                }
            })
    }

    private fun isHavaPermissions() {
        showPermissionRequestDialog()
    }

    /**
     * Hands the system results to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //设置权限回调
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        hidePermissionRequestDialog2()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        hidePermissionRequestDialog2()
        // Compares the number of granted permissions with the three entries in permsList; for
        // example, 2 granted gives 2 < 3, so the picker does not open.
        if (perms.size >= permsList.size) { //判断权限是否齐全
            choiceImage()
        }
    }

    /**
     * Read here only for its size, in the check inside onPermissionsGranted.
     */
    var permsList = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    private val RESULT_BACK_ALBUM = 0x04
    /**
     * Opens an image-only gallery that loads thumbnails through Glide. Only the first selected
     * item is used. An empty result, a null path or a cancel does nothing.
     */
    fun choiceImage() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: ArrayList<LocalMedia?>) {
                    if (!result.isEmpty()) {
                        val localMedia = result[0]
                        // The !! throws if the first entry is null.
                        val realPath = localMedia!!.realPath
                        if (realPath != null) {
                            onUploadIcon(realPath)
                        }
                    }
                }

                override fun onCancel() {}
            })
    }

    /**
     * Sends the file as a multipart form field named "image", tagged with this activity. On
     * success, the returned data is stored in avatar before myedit() runs, because myedit() sends
     * that field.
     */
    fun onUploadIcon(filePath: String) {
        val file = File(filePath)
        OkGo.post<com.ct.bluetooth.bean.JsonBean>(HttpUrl.upload)
            .tag(this)
            .params("image", file)
            .isMultipart(true)
            .execute(object : HttpCallback(this@MyInfoActivity, true) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    avatar = data
                    ImgLoader.displayCircleImageView(mContext, data, findViewById<ImageView>(R.id.img_avatar))
                    myedit()
                }

                override fun onRequestFailed(exception: Throwable) {
                    ToastUtil.show(exception.message)
                }
            })
    }

    companion object {
        /**
         * Builds an explicit intent for this screen and starts it from the given context.
         */
        fun forward(context: Context?) {
            val intent = Intent(context, MyInfoActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
