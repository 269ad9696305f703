/*
 * Screen for changing the account password. Tapping the change button reads the new-password entry
 * and rejects an empty entry with a toast. It then calls change(), which posts the old and new
 * password to the server. A result code of 1 shows the server message and closes the screen; any
 * other code shows the message and leaves the form open. Callers open the screen through
 * forward(), which starts it for a result with request code 300.
 */
package com.ct.bluetooth.activitys.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.adapters.AddressAdapter
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_edit_password.*

class EditPasswordActivity : BaseActivity() {
    lateinit var mAdapter: AddressAdapter

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        titleView.text=getString(R.string.changePassword)
        tv_change_password.setOnClickListener {
            // The new password, which change() sends as both "password" and "again".
            val password = ed_password_2.text.toString().trim()
            val again = ed_password_2.text.toString().trim()
            // The toast shows only when both trimmed values are empty: an entry of "  " trims to
            // "" and stops here, before any request is made.
            if (TextUtils.isEmpty(password) && TextUtils.isEmpty(again)) {
                ToastUtil.show(getString(R.string.password_cannot_be_empty))
                return@setOnClickListener
            }
            // A mismatch ends the click before change() posts anything.
            if (password != again){
                ToastUtil.show(getString(R.string.passwords_do_not_match))
                return@setOnClickListener
            }
            change()
        }
    }

    // Reads the fields again instead of reusing the values checked in the click handler, so the
    // trimmed old password from ed_password is sent without any local check; an empty old password
    // still goes to the server.
    fun change() {
        val params = HashMap<String, String>()
        params["oldpassword"] = ed_password.text.toString().trim()
        params["password"] = ed_password_2.text.toString().trim()
        params["again"] = ed_password_2.text.toString().trim()

        HttpClient.getInstance().postUpJson(HttpUrl.change, params, "change").execute(object : HttpCallback(this) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                // Only code 1 closes the screen; any other code keeps the form filled so the user
                // can retry after reading the server message.
                if (code == 1) {
                    ToastUtil.show(msg)
                    finish()
                } else {
                    ToastUtil.show(msg)
                }
            }

            override fun onRequestFailed(exception: Throwable) {
                // A request failure shows the exception text and leaves the screen open.
                ToastUtil.show(exception.message)
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        /**
         * Request code 300 lets the caller recognise this screen's return in onActivityResult; a
         * null context means nothing is started.
         */
        fun forward(context: Activity?) {
            val intent = Intent(context, EditPasswordActivity::class.java)
            context?.startActivityForResult(intent, 300)
        }
        /**
         * Same as the overload above, but also puts the boolean extra "isSelAddress" into the
         * intent.
         */
        fun forward(context: Activity?,isSelAddress:Boolean) {
            val intent = Intent(context, EditPasswordActivity::class.java)
            intent.putExtra("isSelAddress",isSelAddress)
            context?.startActivityForResult(intent, 300)
        }
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_edit_password
    }

}
