/*
 * Exercises the profile screen for the signed-in account: replacing the avatar, changing the
 * password, logging out and cancelling the account. profile starts the screen and waits until the
 * nickname and id loaded from ApiServer appear. Outcomes are checked in the server's user and
 * upload rows, and by an API login with the new password.
 */
package com.ct.bluetooth.activitys.me

import android.Manifest
import android.widget.TextView
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.home.EditPasswordActivity
import com.ct.bluetooth.activitys.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.api.ApiServer

class MyInfoActivityTest : MeTest() {

    private fun profile(): MyInfoActivity = start(MyInfoActivity::class.java).also { screen ->
        waitUntil("the profile") { screen.text(R.id.tv_nickname) == "用户0001" }
        assertEquals("1", screen.text(R.id.tv_id))
    }

    @Test
    fun newAvatar() {
        // Granted before the tap, so the test never has to answer a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        val screen = profile()
        screen.click(R.id.img_avatar)
        confirm()
        pickWithPictureSelector(png("face.png"))
        // Upload and profile update finish after the picker returns, so the user row is polled.
        // The avatar must then equal the single upload's URL.
        waitUntil("the new avatar saved") { ApiServer.rows("user")[0].getString("avatar").isNotEmpty() }
        val upload = ApiServer.rows("upload").single()
        assertTrue(upload.getString("name").endsWith("face.png"))
        assertEquals(upload.getString("url"), ApiServer.rows("user")[0].getString("avatar"))
    }

    @Test
    fun changePassword() {
        profile().click(R.id.ll_password_edit)
        val screen = follow() as EditPasswordActivity
        screen.click(R.id.tv_change_password)
        // An empty form is refused first.
        waitForToast(screen.getString(R.string.password_cannot_be_empty))
        screen.type(R.id.ed_password, "wrong123")
        screen.type(R.id.ed_password_2, "new12345")
        screen.click(R.id.tv_change_password)
        // A wrong current password is refused and leaves the screen open.
        waitForToast("The password is incorrect")
        assertFalse(screen.isFinishing)
        screen.type(R.id.ed_password, "abc12345")
        // With the new password blank, the empty-field toast must already be the latest one,
        // without waiting.
        screen.type(R.id.ed_password_2, "")
        screen.click(R.id.tv_change_password)
        assertEquals(screen.getString(R.string.password_cannot_be_empty), ShadowToast.getTextOfLatestToast())
        screen.type(R.id.ed_password_2, "new12345")
        screen.type(R.id.ed_password, "abc12345")
        screen.click(R.id.tv_change_password)
        waitUntil("the change") { screen.isFinishing }
        // The change is proven by logging in through the API with the new password.
        api("plogin", "account" to "13800000001", "password" to "new12345")
    }

    @Test
    fun logOutAndCancelAccount() {
        var screen = profile()
        screen.click(R.id.tv_logout)
        confirm()
        assertEquals("", token())
        opened(LoginActivity::class.java)

        // Logout cleared the token, so the user signs in again before the cancel-account flow.
        signIn()
        screen = profile()
        screen.click(R.id.ll_logoff)
        confirm()
        opened(LoginActivity::class.java)
        assertEquals("", token())
        // Cancelling clears the token and keeps the user row, stamping its deletetime.
        assertTrue(ApiServer.rows("user")[0].getString("deletetime").isNotEmpty())
    }
}
