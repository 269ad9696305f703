/*
 * Covers registration by email and password recovery by phone, each followed by a password login
 * that proves the account works. fill drives the shared form: it requests a code, reads it back
 * from ApiServer and types both password fields. loginWorks launches the login screen again and
 * expects MainActivity and a stored token.
 */
package com.ct.bluetooth.activitys.login

import android.app.Activity
import android.widget.CheckBox
import com.ct.bluetooth.AppTest
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.MainActivity
import com.ct.bluetooth.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.api.ApiServer

class RegistActivityTest : AppTest() {

    /**
     * The send toast is awaited before lastCode is read, so the code request has been answered by
     * then.
     */
    private fun Activity.fill(account: String, password: String, again: String) {
        type(R.id.ed_phone, account)
        click(R.id.tv_get_vcode)
        waitForToast("Send successfully")
        type(R.id.ed_code, ApiServer.lastCode(account))
        type(R.id.ed_password, password)
        type(R.id.ed_password2, again)
    }

    private fun loginWorks(account: String, password: String) {
        SpUtil.getInstance().setBooleanValue("isFirst", true)
        val login = launch()
        login.type(R.id.ed_phone, account)
        login.type(R.id.ed_password, password)
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        login.click(R.id.tv_login)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(token().isNotEmpty())
    }

    @Test
    fun registerByEmailThenLogIn() {
        val screen = fromLogin(R.id.tv_regist)
        screen.findViewById<CheckBox>(R.id.cb_regist).isChecked = true
        // The confirmation differs from the password in its last character, so the first submit
        // must fail with the inconsistency toast.
        screen.fill("user@example.com", "abc12345", "abc12346")
        screen.click(R.id.tv_login)
        waitForToast("The two passwords are inconsistent")
        screen.type(R.id.ed_password2, "abc12345")
        screen.click(R.id.tv_login)
        // Success is judged by the screen finishing, not by a toast.
        waitUntil("registration") { screen.isFinishing }
        loginWorks("user@example.com", "abc12345")
    }

    @Test
    fun recoverPasswordThenLogIn() {
        // The account must already exist with the old password; the later login with new12345
        // proves the password was replaced.
        ApiServer.signIn("13800000004", "old12345")
        val screen = fromLogin(R.id.tv_foget)
        screen.fill("13800000004", "new12345", "new12345")
        screen.click(R.id.tv_login)
        waitUntil("recovery") { screen.isFinishing }
        loginWorks("13800000004", "new12345")
    }
}
