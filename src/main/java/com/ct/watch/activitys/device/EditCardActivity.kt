/*
 * Lets the user edit an electronic card, made of an id, a title and an image url, and pushes it to
 * a watch over its BLE connection. The card arrives as a JSON string extra, and the connection is
 * looked up by the address extra. The click handlers set up in initViewsAndEvents capture both.
 * The title can be edited in a bottom dialog and a gallery image uploaded to get a url, in either
 * order. The card is sent only once both title and url are non-empty, and any send sets isChange,
 * which onBackPressed turns into result code 200.
 */
package com.ct.watch.activitys.device

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.crrepa.ble.conn.CRPBleConnection
import com.crrepa.ble.conn.bean.CRPElectronicCardInfo
import com.ct.bluetooth.Glid.GlideEngine
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.DpUtil
import com.ct.bluetooth.utils.ScreenDimenUtil
import com.ct.bluetooth.utils.ToastUtil
import com.ct.bluetooth.widget.CustomDialog
import com.ct.watch.utils.DeviceConnectManager
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.lzy.okgo.OkGo
import java.io.File
import java.util.ArrayList

class EditCardActivity : BaseActivity() {

    /**
     * Set true after the first send and never cleared; decides the result on back.
     */
    private var isChange: Boolean = false

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_edit_card
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {

        setUseFullScreenMode(true)

        // Without the extra, cardInfo stays null: the title and url writes below become no-ops and
        // no send ever happens, since TextUtils.isEmpty treats null as empty.
        val cardInfoJsonStr = intent.getStringExtra("cardInfo")
        var cardInfo: CRPElectronicCardInfo? = null
        if (!TextUtils.isEmpty(cardInfoJsonStr)) {
            val jsonObject = JSONObject.parseObject(cardInfoJsonStr)
            cardInfo = CRPElectronicCardInfo(
                jsonObject.getIntValue("id"),
                jsonObject.getString("title"),
                jsonObject.getString("url")
            )
        }
        val address = intent.getStringExtra("address");

        // May be null; every send uses a safe call, so with no connection, edits update the screen
        // but reach no device.
        val crpBleConnection: CRPBleConnection? =
            DeviceConnectManager.getInstance().get(address)

        if (cardInfo != null) {
            findViewById<TextView>(R.id.tv_id_card).setText(cardInfo.title)
            if (!TextUtils.isEmpty(cardInfo.url)) {
                findViewById<ImageView>(R.id.iv_qrcode).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_qrcode).visibility = View.GONE
            }
        }
        findViewById<LinearLayout>(R.id.ll_qrcode).setOnClickListener {
            // pick a single image from the gallery
            PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setSelectMaxFileSize((1024 * 10).toLong())
                .setMaxSelectNum(1)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setImageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(arrayList: ArrayList<LocalMedia>?) {

                        // Only the first selected item is uploaded; an empty or null result does
                        // nothing.
                        if (arrayList != null && arrayList.size > 0) {
                            val localMedia: LocalMedia? = arrayList!!.get(0)
                            val filePath: String? = localMedia!!.realPath
                            val postRequest = OkGo.post<com.ct.bluetooth.bean.JsonBean>(HttpUrl.upload)
                            postRequest.tag(this)
                            val file: File = File(filePath)
                            // Sends the picked file as the multipart field image; on success the
                            // server's data string becomes the card url.
                            postRequest.params("image", file).isMultipart(true)
                                .execute(object : HttpCallback(this@EditCardActivity, true) {

                                    override fun onSuccess(code: Int, msg: String, data: String) {
                                        findViewById<ImageView>(R.id.iv_qrcode).visibility = View.VISIBLE
                                        cardInfo?.url = data
                                        // The card goes out only if a title is already set;
                                        // otherwise the url waits until the title dialog supplies
                                        // one.
                                        if (!TextUtils.isEmpty(cardInfo?.title)) {
                                            crpBleConnection?.sendElectronicCard(cardInfo)
                                            isChange = true
                                        }
                                    }
                                })
                        }

                    }

                    override fun onCancel() {

                    }
                })
        }

        findViewById<LinearLayout>(R.id.ll_id_card).setOnClickListener {
            val inflaterLayout =
                View.inflate(this@EditCardActivity, R.layout.watch_dialog_edit_id_card, null);
            var dialog: CustomDialog? = null
            // Bottom sheet nearly as wide as the screen: screen width minus 20 dp, with height
            // wrapping its content.
            dialog = CustomDialog(
                this,
                inflaterLayout,
                Gravity.BOTTOM,
                ScreenDimenUtil.getScreenWdith() - DpUtil.dp2px(this, 20),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                R.style.sheetdialog
            )
            val mIbClose = inflaterLayout.findViewById<ImageView>(R.id.ib_close)
            mIbClose.setOnClickListener {
                if (dialog != null && dialog.isShowing()) dialog.dismiss()

            }

            val mEtIdCard = inflaterLayout.findViewById<EditText>(R.id.et_id_card);
            // Pre-fills with the title currently shown, which starts as the title from the extra.
            mEtIdCard.setText(findViewById<TextView>(R.id.tv_id_card).text)
            val mBtnSure = inflaterLayout.findViewById<Button>(R.id.btn_sure);
            mBtnSure.setOnClickListener {
                val nameCard: String = mEtIdCard!!.text.toString()
                // An empty name shows a toast and leaves the dialog open for another try.
                if (TextUtils.isEmpty(nameCard)) {
                    ToastUtil.show(getString(R.string.input_card))
                    return@setOnClickListener
                }
                if (dialog != null && dialog.isShowing()) dialog.dismiss()
                // The shown title updates even when cardInfo is null, though then nothing is sent.
                findViewById<TextView>(R.id.tv_id_card).text = nameCard
                cardInfo?.title = nameCard
                // Mirrors the upload path: a title change is sent only once a url exists.
                if (!TextUtils.isEmpty(cardInfo?.url)) {
                    crpBleConnection?.sendElectronicCard(cardInfo)
                    isChange = true
                }

            }
            dialog.show()
        }

    }

    override fun onBackPressed() {
        // Code 200 tells the caller the card was sent at least once; otherwise back behaves as
        // usual.
        if (isChange) {
            setResult(200)
            finish()
        } else {
            super.onBackPressed()
        }

    }
}
