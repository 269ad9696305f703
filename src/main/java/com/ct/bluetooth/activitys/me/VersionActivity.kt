/*
 * Shows the installed version and asks the server for the newest one. The update button is enabled
 * only when the server's version compares higher. Tapping the enabled button opens a confirmation
 * dialog whose OK button sends the user to the app's store page, with a toast as the fallback when
 * no store app can open it. The request runs asynchronously, so downloadurl and the button state
 * are filled in only after the response arrives.
 */
package com.ct.bluetooth.activitys.me

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.DeviceIdUtils
import com.ct.bluetooth.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_me_version.*

class VersionActivity : BaseActivity() {

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_me_version
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        titleView.text = getText(R.string.check_version)
        // Asynchronous: tv_version below is set before the response is handled.
        version()
        tv_version.text = getString(R.string.current_version) + " " + DeviceIdUtils.getVersion(this)
        tv_up.setOnClickListener {
            showDialog(downloadurl)
        }
    }

    // Stays empty until a successful version response stores the server's downloadurl.
    var downloadurl: String = ""

    fun version() {
        val map = hashMapOf<String, Any?>()
        HttpClient.getInstance()
            .postUpJson(HttpUrl.version, map, "privacy")
            .execute(object : HttpCallback(this, true) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    val obj = JSON.parseObject(data)
                    val newversion = obj.getString("newversion")
                    downloadurl = obj.getString("downloadurl")
                    // Enable the update button only when the server reports a newer version. Each
                    // group is padded, so "1.2.9" counts as older than "1.2.11".
                    val padded = { v: String -> v.split(".").joinToString(".") { it.padStart(9, '0') } }
                    // Worked example: "1.2.11" pads to 000000001.000000002.000000011 and "1.3" to
                    // 000000001.000000003. The second group already differs (…2 < …3), so the
                    // update button is enabled.
                    if (padded("1.2.11") < padded(newversion)) {
                        tv_up.setBackgroundResource(R.drawable.bg_fff100_23)
                        tv_up.isEnabled = true
                        tv_new_version.text = getString(R.string.updateable_version) + " " + newversion
                    } else {
                        // Disabling the button stops its click listener from firing, so no store
                        // dialog is offered.
                        tv_up.isEnabled = false
                        tv_up.setBackgroundResource(R.drawable.bg_ota)
                        tv_new_version.text = ""
                    }
                }

                override fun onRequestFailed(throwable: Throwable) {
                    ToastUtil.show(throwable.message)
                }
            })
    }

    /**
     * 跳转至商店
     */
    private fun jumpShop() {
        val uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // resolveActivity returns null when no installed app handles market: URIs. startActivity
        // would then throw ActivityNotFoundException, so the toast is shown instead.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            ToastUtil.show(getString(R.string.update_market))
        }
    }

    private fun showDialog(pkgUrl: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.tips)
        builder.setMessage(R.string.lastest_version)
        builder.setPositiveButton(
            R.string.ok
        ) { dialog, which ->
            dialog?.dismiss()
            jumpShop()
        }
        builder.setNegativeButton(
            R.string.cancel
        ) { dialog, which -> dialog?.dismiss() }
        builder.create().show()
    }

    companion object {
        fun forward(context: Context?) {
            val intent = Intent(context, VersionActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
