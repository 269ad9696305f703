/*
 * Signs a user in with a phone number and an SMS verification code. sendsms requests a code; on
 * success it stores the returned verify_id and starts a 60-second countdown that disables the
 * resend button. login then posts the phone number, the entered code and that verify_id, and on
 * success stores the token and opens MainActivity. The countdown timer is shared by
 * requestYanZhengMa, which replaces it, and onDestroy, which cancels it.
 */
package com.ct.bluetooth.activitys.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.activitys.MainActivity
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.StringUtil
import com.ct.bluetooth.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_phone_login.*

class PhoneLoginActivity : BaseActivity() {
    // Id returned when a code is sent. It stays empty until sendsms succeeds, and login sends it
    // as it is.
    var verify_id: String="";
    // The running resend countdown, kept so that a new request or destruction can cancel it.
    var timer: CountDownTimer? = null

    override fun getContentViewLayoutID(): Int=R.layout.activity_phone_login
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        tv_regist.setOnClickListener {
            RegistActivity.forward(this,getString(R.string.regist),2)
        }
        tv_get_vcode.setOnClickListener {
            sendsms()
        }
        tv_passwod_login.setOnClickListener {
            LoginActivity.forward(this)
            finish()
        }
        tv_login.setOnClickListener {
            login()
        }

    }


    /**
     * 发送验证码
     */
    fun sendsms() {
        if (TextUtils.isEmpty(ed_phone.text.toString())) {
            ToastUtil.show(getString(R.string.enter_phone_email))
            return
        }
        // Requires exactly 11 digits, so a 10-digit number or one with a leading + is rejected
        // before any request is made.
        if (StringUtil.isNullOrEmpty(ed_phone.text.toString()) || !StringUtil.isMatch(ed_phone.text.toString(), "^\\d{11}$")) {
            ToastUtil.show(getString(R.string.phone_format_error))
            return
        }

        val map = java.util.HashMap<Any, Any>()
        map["account"] = ed_phone.text.toString()
        map["type"] = 1
        HttpClient.instance.postUpJson(HttpUrl.sendsms,map,"sendsms").execute(object:
            HttpCallback(this@PhoneLoginActivity) {
            override fun onRequestFailed(exception: Throwable) {
                ToastUtil.show(exception.message)
            }

            // On code 1 the countdown starts and verify_id is saved; in every case the server
            // message is shown.
            override fun onSuccess(code: Int, msg: String, data: String) {
                if (code==1){
                    requestYanZhengMa()
                    verify_id= JSON.parseObject(data).getString("verify_id")
                    ToastUtil.show(msg)
                }else{
                    ToastUtil.show(msg)
                }

            }

        })
    }
    /**
     * 登录
     */
    fun login() {
        if (TextUtils.isEmpty(ed_phone.text.toString())) {
            ToastUtil.show(getString(R.string.enter_phone_email))
            return
        }
        // On this screen ed_password holds the SMS code, hence the code prompt.
        if (TextUtils.isEmpty(ed_password.text.toString())) {
            ToastUtil.show(getString(R.string.input_code))
            return
        }
        if (!cb_login.isChecked) {
            ToastUtil.show(getString(R.string.agree_login))
            return
        }
        val map = java.util.HashMap<Any, Any>()
        map["account"] = ed_phone.text.toString()
        map["verify"] = ed_password.text.toString()
        map["verify_id"] = verify_id
        HttpClient.instance.postUpJson(HttpUrl.login,map,"login").execute(object:
            HttpCallback(this@PhoneLoginActivity) {
            override fun onRequestFailed(exception: Throwable) {
                ToastUtil.show(exception.message)
            }

            // Any code other than 0 is handled as success, which stores the token and opens
            // MainActivity.
            override fun onSuccess(code: Int, msg: String, data: String) {
                if (code!=0){
                    var token:String= JSON.parseObject(data).getString(SpUtil.TOKEN)
                    SpUtil.getInstance().setStringValue(SpUtil.TOKEN,token)
                    MainActivity.forward(mContext)
                    finish()
                }else{
                    ToastUtil.show(msg)
                }

            }

        })
    }





    /*验证码重发倒计时*/
    fun requestYanZhengMa() {
        // Runs 100 ms later and cancels any earlier countdown first, so two timers never update
        // the button at once.
        Handler().postDelayed(object : Runnable{
            override fun run() {
                timer?.cancel()
                timer=object : CountDownTimer(60 * 1000, 1000) {
                    override fun onTick(l: Long) {
                        tv_get_vcode.isEnabled = false
                        // l is the remaining time in milliseconds and integer division rounds it
                        // down, so 59,800 ms shows as 59s.
                        tv_get_vcode.text = "(${l / 1000}s) ${getString(R.string.resend)}"

                    }

                    override fun onFinish() {
                        tv_get_vcode.isEnabled = true
                        tv_get_vcode.text = getString(R.string.resend)
                    }
                }.start()
            }

        },100)


    }

    // Stops the countdown so its callbacks no longer touch this activity's views after it is
    // destroyed.
    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }


    companion object {
        fun forward(context: Context?) {
            val intent = Intent(context, PhoneLoginActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
