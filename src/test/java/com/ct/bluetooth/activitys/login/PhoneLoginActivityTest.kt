/*
 * Runs the SMS-code login against ApiServer. It registers an account, opens phone login from the
 * login screen and requests a code. It checks the resend countdown, then submits a wrong code and
 * the real one. The wrong code must leave the token empty. The right one must start MainActivity,
 * store a token and keep that token out of the log.
 */
package com.ct.bluetooth.activitys.login

import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import com.ct.bluetooth.AppTest
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.api.ApiServer
import java.time.Duration

class PhoneLoginActivityTest : AppTest() {

    @Test
    fun smsCodeLogin() {
        ApiServer.signIn("13800000003", "abc12345")
        val screen = fromLogin(R.id.tv_phone_login)
        screen.type(R.id.ed_phone, "13800000003")
        screen.click(R.id.tv_get_vcode)
        waitForToast("Send successfully")
        // Two seconds of main-looper time are run so the countdown has ticked and the resend
        // button is still disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val resend = screen.findViewById<TextView>(R.id.tv_get_vcode)
        assertFalse(resend.isEnabled)
        assertTrue(resend.text.toString(), resend.text.startsWith("(5"))
        val code = ApiServer.lastCode("13800000003")

        screen.findViewById<CheckBox>(R.id.cb_login).isChecked = true
        // The wrong code always differs from the issued one: 111111 is typed if the issued code is
        // 000000, otherwise 000000.
        screen.type(R.id.ed_password, if (code == "000000") "111111" else "000000")
        screen.click(R.id.tv_login)
        waitForToast("Captcha error")
        assertEquals("", token())

        screen.type(R.id.ed_password, code)
        screen.click(R.id.tv_login)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(token().isNotEmpty())
        assertTrue(ShadowLog.getLogs().none { token() in it.msg })
    }
}
