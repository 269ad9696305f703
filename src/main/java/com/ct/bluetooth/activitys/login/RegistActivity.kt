/*
 * Screen for creating an account or resetting a password with a verification code sent to a phone
 * number or email address. The title extra given to forward picks the mode: if it equals the
 * retrieve_password string, the submit button calls retrieve, otherwise it calls register. sendsms
 * posts the account and the type extra, stores the returned verify_id and starts a 60-second
 * resend countdown. register and retrieve then send that verify_id with the entered code and both
 * passwords, and the countdown timer is cancelled in onDestroy.
 */
package com.ct.bluetooth.activitys.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.view.View

import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.activitys.me.AgreementActivity
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.StringUtil
import com.ct.bluetooth.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_regist.*

class RegistActivity : BaseActivity() {


    companion object {
        /**
         * If context is null, nothing is started. The title decides the screen's mode in
         * initViewsAndEvents, and the type is read back only by sendsms.
         */
        fun forward(context: Context?, title: String?, type: Int) {
            val intent = Intent(context, RegistActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("type", type)
            context?.startActivity(intent)
        }
    }

    // Set only by requestYanZhengMa and cleared in onDestroy, so the countdown stops when the
    // screen goes away.
    var timer: CountDownTimer? = null
    // Holds the id from the last successful sendsms response. register and retrieve send it
    // whatever it currently holds.
    var verify_id = ""

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        var title = intent.getStringExtra("title")
        tv_title_name.text = title
        tv_get_vcode.setOnClickListener {
            sendsms()
        }
        // The mode is chosen by comparing with the localized string, so callers must pass exactly
        // getString(R.string.retrieve_password) to get the reset flow.
        if (getString(R.string.retrieve_password) == title) {
            ed_password.hint = getString(R.string.enter_new_password)
            ed_password2.hint = getString(R.string.enter_new_password_again)
            tv_login.text = getString(R.string.ok)

            tv_login.setOnClickListener {
                retrieve()
            }
        } else {
            tv_login.setOnClickListener {
                register()
            }
        }
    }

    override fun getContentViewLayoutID() = R.layout.activity_regist


    /***请求验证码*/
    fun requestYanZhengMa() {
        // The countdown starts 100 ms after this call. Each call builds a new timer and stores it
        // in the field.
        Handler().postDelayed({
            timer =
                object : CountDownTimer(60 * 1000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // The button stays disabled while ticks arrive, so no second code can be
                        // requested until onFinish re-enables it.
                        tv_get_vcode.isEnabled = false
                        tv_get_vcode.text =
                            "(" + millisUntilFinished / 1000 + "s) " + getString(R.string.resend)
                    }

                    override fun onFinish() {
                        tv_get_vcode.isEnabled = true
                        tv_get_vcode.text = getString(R.string.resend)
                    }
                }.apply { start() }
        }, 100)
    }

    // The view argument is not used. This opens the agreement screen titled with the
    // user_agreement string.
    fun clickUserAgreement(view: View) {
        AgreementActivity.forward(this, getString(R.string.user_agreement))
    }

    fun sendsms() {
        // The type defaults to 0 when the extra is missing.
        val type = intent.getIntExtra("type", 0)
        if (TextUtils.isEmpty(ed_phone.text.toString())) {
            ToastUtil.show(getString(R.string.enter_phone_email))
            return
        }
        // Because && binds tighter than ||, input is rejected when it is empty or when it matches
        // neither the email pattern nor exactly 11 digits. For example, "13800000000" passes as
        // digits, while "abc" fails both and shows the format error.
        if (StringUtil.isNullOrEmpty(ed_phone.text.toString())
            || !StringUtil.isMatch(
                ed_phone.text.toString(),
                "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$"
            )
            && !StringUtil.isMatch(ed_phone.text.toString(), "^\\d{11}$")
        ) {
            ToastUtil.show(getString(R.string.phone_format_error))
            return
        }
        val params = HashMap<Any, Any>()
        params["account"] = ed_phone.text.toString()
        params["type"] = type
        HttpClient.getInstance().postUpJson(HttpUrl.sendsms, params, "sendsms")
            .execute(object : HttpCallback(this) {
                // A code of 1 means success. In that case the countdown starts and verify_id is
                // read from the data JSON object. Any other code only shows the server message.
                override fun onSuccess(code: Int, msg: String, data: String) {
                    if (code == 1) {
                        requestYanZhengMa()
                        verify_id = JSON.parseObject(data).getString("verify_id")
                        ToastUtil.show(msg)
                    } else {
                        ToastUtil.show(msg)
                    }
                }

                override fun onRequestFailed(exception: Throwable) {
                    ToastUtil.show(exception.message)
                }
            })
    }

    fun register() {
        if (TextUtils.isEmpty(ed_phone.text.toString())) {
            ToastUtil.show(getString(R.string.enter_phone_email))
            return
        }
        // This is the same account check as in sendsms.
        if (StringUtil.isNullOrEmpty(ed_phone.text.toString())
            || !StringUtil.isMatch(
                ed_phone.text.toString(),
                "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*\$"
            )
            && !StringUtil.isMatch(ed_phone.text.toString(), "^\\d{11}$")
        ) {
            ToastUtil.show(getString(R.string.phone_format_error))
            return
        }

        if (TextUtils.isEmpty(ed_code.text.toString())) {
            ToastUtil.show(getString(R.string.input_code))
            return
        }

        // The two passwords are only checked for being non-empty here. Both are sent, as password
        // and again.
        if (TextUtils.isEmpty(ed_password.text.toString())) {
            ToastUtil.show(getString(R.string.input_password))
            return
        }
        if (TextUtils.isEmpty(ed_password2.text.toString())) {
            ToastUtil.show(getString(R.string.input_password))
            return
        }
        // The agreement checkbox must be ticked to register. retrieve has no such check.
        if (!cb_regist.isChecked) {
            ToastUtil.show(getString(R.string.agree_login))
            return
        }
        val params = HashMap<Any, Any>()
        params["account"] = ed_phone.text.toString()
        params["verify"] = ed_code.text.toString()
        // This is the id saved by sendsms, which ties the code to the request that produced it.
        params["verify_id"] = verify_id
        params["password"] = ed_password.text.toString()
        params["again"] = ed_password2.text.toString()
        HttpClient.getInstance().postUpJson(HttpUrl.register, params, "register")
            .execute(object : HttpCallback(this) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    if (code == 1) {
                        ToastUtil.show(msg)
                        // On success the screen closes and returns to whatever started it.
                        finish()
                    } else {
                        ToastUtil.show(msg)
                    }
                }

                override fun onRequestFailed(exception: Throwable) {
                    ToastUtil.show(exception.message)
                }
            })
    }

    // Works like register, but skips the agreement check and posts to HttpUrl.retrieve. On success
    // it also closes the screen.
    fun retrieve() {
        if (TextUtils.isEmpty(ed_phone.text.toString())) {
            ToastUtil.show(getString(R.string.enter_phone_email))
            return
        }
        if (StringUtil.isNullOrEmpty(ed_phone.text.toString())
            || !StringUtil.isMatch(
                ed_phone.text.toString(),
                "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*\$"
            )
            && !StringUtil.isMatch(ed_phone.text.toString(), "^\\d{11}$")
        ) {
            ToastUtil.show(getString(R.string.phone_format_error))
            return
        }

        if (TextUtils.isEmpty(ed_code.text.toString())) {
            ToastUtil.show(getString(R.string.input_code))
            return
        }

        if (TextUtils.isEmpty(ed_password.text.toString())) {
            ToastUtil.show(getString(R.string.input_password))
            return
        }
        if (TextUtils.isEmpty(ed_password2.text.toString())) {
            ToastUtil.show(getString(R.string.input_password))
            return
        }

        val params = HashMap<Any, Any>()
        params["account"] = ed_phone.text.toString()
        params["verify"] = ed_code.text.toString()
        params["verify_id"] = verify_id
        params["password"] = ed_password.text.toString()
        params["again"] = ed_password2.text.toString()
        HttpClient.getInstance().postUpJson(HttpUrl.retrieve, params, "retrieve")
            .execute(object : HttpCallback(this) {
                override fun onSuccess(code: Int, msg: String, data: String) {
                    if (code == 1) {
                        ToastUtil.show(msg)
                        finish()
                    } else {
                        ToastUtil.show(msg)
                    }
                }

                override fun onRequestFailed(exception: Throwable) {
                    ToastUtil.show(exception.message)
                }
            })
    }

    // Cancelling here keeps pending ticks from updating views after the activity is destroyed.
    // Nulling the field drops the reference.
    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            if (timer != null) {
                timer!!.cancel()
            }
            timer = null
        }
    }
}
