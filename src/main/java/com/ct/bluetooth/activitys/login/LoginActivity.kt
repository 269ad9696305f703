/*
 * Handles account-and-password sign-in and links to the phone sign-in, registration and
 * password-retrieval screens. On start it clears whatever QuickAppManager tracks and wires the
 * buttons. It then jumps to MainActivity if a token is already stored, and shows a privacy dialog
 * until the user has agreed once. Password login and the WeChat button both require the agreement
 * checkbox. A successful password login saves the returned token in SpUtil under SpUtil.TOKEN,
 * which the stored-token check reads on the next start.
 */
package com.ct.bluetooth.activitys.login

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.activitys.MainActivity
import com.ct.bluetooth.activitys.me.AgreementActivity
import com.ct.bluetooth.application.myApplication
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.QuickAppManager
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

import kotlinx.android.synthetic.main.activity_login.*
import me.hgj.mvvmhelper.ext.clickNoRepeat

class LoginActivity : BaseActivity() {
    override fun getContentViewLayoutID(): Int = R.layout.activity_login

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        QuickAppManager.getInstance().clear()
        tv_regist.setOnClickListener {
            // Registration and password retrieval both open RegistActivity with a title and a mode
            // number; this screen passes 2 for registering and 1 for retrieval.
            RegistActivity.forward(this, getString(R.string.regist), 2)
        }
        tv_phone_login.setOnClickListener {
            PhoneLoginActivity.forward(this)
        }
        tv_foget.setOnClickListener {
            RegistActivity.forward(this, getString(R.string.retrieve_password), 1)
        }
        tv_login.clickNoRepeat {
            plogin()
        }
        // Builds a WeChat OAuth request with the snsapi_userinfo scope and hands it to the API
        // object held by myApplication.
        tv_wx.setOnClickListener {
            if (!checkbox.isChecked) {
                ToastUtil.show(getString(R.string.agree_login))
                return@setOnClickListener
            }
            val req: SendAuth.Req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "MECloud_Android"
            // If myApplication.api is null, the safe call yields null and the log line reads
            // "null" instead of the send result.
            Log.i("wx", myApplication.api?.sendReq(req).toString())
        }


        // A stored non-empty token counts as a signed-in session, so the login form is skipped.
        if (!TextUtils.isEmpty(SpUtil.getInstance().getStringValue(SpUtil.TOKEN))) {
            MainActivity.forward(mContext)
            finish()
        }
        // The dialog keeps appearing on each start until the agree button stores true under
        // "isFirst".
        if (!SpUtil.getInstance().getBooleanValue("isFirst")) {
            showAgreementDialog()
        }
    }

    /**
     * The dialog is not cancelable, so the user must choose. Agreeing records the choice and runs
     * the application's initApp; refusing closes this screen.
     */
    private fun showAgreementDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.privacy_agreement)
        builder.setMessage(getClickableSpan())
        builder.setCancelable(false)
        builder.setPositiveButton(
            R.string.agree_confirm
        ) { dialog, which ->
            dialog.dismiss()
            SpUtil.getInstance().setBooleanValue("isFirst", true)
            myApplication.sInstance?.initApp()
        }
        builder.setNegativeButton(R.string.refuse) { dialog, which ->
            dialog.dismiss()
            finish()
        }
        val dialog = builder.create()
        dialog.show()
        // The message view can only be looked up after show(). It needs LinkMovementMethod so that
        // the ClickableSpans from getClickableSpan receive taps.
        val messageView = dialog.findViewById<TextView>(android.R.id.message)
        messageView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Opens the privacy agreement; the View argument is not used.
     */
    fun clickPrivacyAgreement(view: View) {
        AgreementActivity.forward(this, getString(R.string.privacy_agreement))
    }

    fun clickUserAgreement(view: View) {
        AgreementActivity.forward(this, getString(R.string.user_agreement))
    }

    /**
     * Underlines the user-agreement and privacy-agreement titles inside the service_des text and
     * makes each one open AgreementActivity with its title. Both titles must appear in
     * service_des, because indexOf returns -1 otherwise and setSpan rejects a negative start. For
     * example, a 14-character title found at index 9 gets a span from 9 to 23, end exclusive.
     */
    private fun getClickableSpan(): SpannableString {
        val serviceDes =
            getString(R.string.service_des)
        val user_agreement = getString(R.string.user_agreement)
        val privacy_agreement = getString(R.string.privacy_agreement)
        val spannableString = SpannableString(serviceDes)
        var start = serviceDes.indexOf(user_agreement)
        spannableString.setSpan(
            UnderlineSpan(),
            start,
            start + user_agreement.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementActivity.forward(
                    this@LoginActivity,
                    getString(R.string.user_agreement)
                )
            }
        }, start, start + user_agreement.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // Only the first occurrence of each title is linked.
        start = serviceDes.indexOf(privacy_agreement)
        spannableString.setSpan(
            UnderlineSpan(),
            start,
            start + privacy_agreement.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementActivity.forward(
                    this@LoginActivity,
                    getString(R.string.privacy_agreement)
                )
            }
        }, start, start + privacy_agreement.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        return spannableString
    }


    /**
     * Checks the account, the password and the agreement checkbox in that order, stopping at the
     * first failure with a toast. It then posts the account and password as JSON.
     */
    fun plogin() {
        if (TextUtils.isEmpty(ed_phone.text.toString())) {
            ToastUtil.show(getString(R.string.enter_phone_email))
            return
        }
        if (TextUtils.isEmpty(ed_password.text.toString())) {
            ToastUtil.show(getString(R.string.input_password))
            return
        }
        if (!checkbox.isChecked) {
            ToastUtil.show(getString(R.string.agree_login))
            return
        }
        val map = HashMap<Any, Any>()
        map["account"] = ed_phone.text.toString()
        map["password"] = ed_password.text.toString()
        HttpClient.instance.postUpJson(HttpUrl.plogin, map, "plogin").execute(object :
            HttpCallback(this@LoginActivity, true) {
            override fun onRequestFailed(exception: Throwable) {
                ToastUtil.show(exception.message)
            }

            override fun onSuccess(code: Int, msg: String, data: String) {
                // Only code 1 counts as success. The token is read from the data JSON under the
                // same key it is stored under, so later starts skip this screen.
                if (code == 1) {
                    val token: String = JSON.parseObject(data).getString(SpUtil.TOKEN)
                    SpUtil.getInstance().setStringValue(SpUtil.TOKEN, token)
                    MainActivity.forward(mContext)
                    finish()
                } else {
                    ToastUtil.show(msg)
                }
            }
        })
    }


    companion object {
        /**
         * With a null context the intent is still built, but the safe call skips startActivity.
         */
        fun forward(context: Context?) {
            val intent = Intent(context, LoginActivity::class.java)
            context?.startActivity(intent)
        }
    }

    /**
     * Adapts IUiListener. onComplete casts the response and passes it to doComplete, which does
     * nothing unless a subclass overrides it. A null response throws at the !! assertion, and
     * errors, cancels and warnings are ignored.
     */
    open inner class BaseUiListener : IUiListener {
        override fun onComplete(response: Any?) {
            val jsonResponse = response as JSONObject?
            doComplete(jsonResponse!!)
        }

        protected open fun doComplete(values: JSONObject) {}

        override fun onError(e: UiError) {
        }

        override fun onCancel() {}
        override fun onWarning(warningCode: Int) {}
    }
}
