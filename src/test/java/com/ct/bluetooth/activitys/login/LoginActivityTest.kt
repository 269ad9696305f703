/*
 * Tests the login screen: the privacy consent on first launch, password login, a stored token and
 * an expired one. launch() opens the login screen. consentDialog() returns the latest alert only
 * while it is showing, so a dismissed dialog counts as none. ShadowAlertDialog.reset() runs
 * between launches, so any dialog seen belongs to the newest launch.
 */
package com.ct.bluetooth.activitys.login

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.CheckBox
import com.ct.bluetooth.AppTest
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.MainActivity
import com.ct.bluetooth.application.myApplication
import com.ct.bluetooth.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import standin.api.ApiServer

class LoginActivityTest : AppTest() {

    private fun consentDialog(): AlertDialog? =
        (ShadowAlertDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }

    @Test
    fun privacyConsentIsAskedUntilAgreed() {
        val first = launch()
        consentDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(first.isFinishing)
        // Declining finishes the screen and leaves myApplication.api unset.
        assertNull(myApplication.api)

        ShadowAlertDialog.reset()
        launch()
        consentDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(SpUtil.getInstance().getBooleanValue("isFirst"))
        // Agreeing stores isFirst as true and creates the api, and the next launch asks no more.
        assertNotNull(myApplication.api)

        ShadowAlertDialog.reset()
        launch()
        assertNull(consentDialog())
    }

    @Test
    fun passwordLogin() {
        ApiServer.signIn("13800000001", "abc12345")
        // The account exists on the server, and isFirst true skips the consent dialog.
        SpUtil.getInstance().setBooleanValue("isFirst", true)
        val login = launch()
        login.type(R.id.ed_phone, "13800000001")
        login.type(R.id.ed_password, "wrong123")
        login.click(R.id.tv_login)
        // The agreement checkbox is checked before the password: a wrong password with the box
        // unticked still gets the agree_login toast.
        waitForToast(login.getString(R.string.agree_login))

        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        login.click(R.id.tv_login)
        waitForToast("The password is incorrect")
        // A refused login leaves the stored token empty.
        assertEquals("", token())

        login.type(R.id.ed_password, "abc12345")
        login.click(R.id.tv_login)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(token().isNotEmpty())
        assertTrue(login.isFinishing)
    }

    @Test
    fun storedTokenGoesStraightToMain() {
        // A token that is already stored sends the screen straight to MainActivity without any
        // typing.
        SpUtil.getInstance().setStringValue(SpUtil.TOKEN, ApiServer.signIn("13800000002", "abc12345"))
        SpUtil.getInstance().setBooleanValue("isFirst", true)
        val login = launch()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun expiredTokenReturnsToLogin() {
        SpUtil.getInstance().setStringValue(SpUtil.TOKEN, "expired")
        start(MainActivity::class.java)
        var started: String? = null
        // Started intents are taken one at a time until one is the login screen, so activities
        // started before it are passed over.
        waitUntil("the login screen") {
            started = nextStarted().component!!.className
            started == LoginActivity::class.java.name
        }
        // The rejected token is no longer stored.
        assertFalse(SpUtil.getInstance().getStringValue(SpUtil.TOKEN) == "expired")
    }
}
