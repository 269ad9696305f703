/*
 * Checks the pages reached from the my tab. User info (sex, height, step length) must reach the
 * watch and be kept for the same watch. A height that does not fit an Int must keep the dialog
 * open. Feedback must check its content and photos before sending, and some rows must open their
 * pages. Photos are picked through PictureSelector once the needed permissions are granted, and
 * the final feedback request is read back from ApiServer.
 */
package com.ct.watch.activitys.my

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.ct.bluetooth.R
import com.ct.watch.WatchTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import com.ct.bluetooth.activitys.WebViewActivity
import com.ct.bluetooth.activitys.me.AgreementActivity
import com.ct.bluetooth.activitys.me.VersionActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.Manifest
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import standin.api.ApiServer
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity

class MyScreensTest : WatchTest() {

    private fun myRow(row: Int): Activity {
        // Each call builds a fresh watch screen and switches to the my tab before tapping.
        val screen = watchScreen()
        screen.click(R.id.home_rb2)
        screen.click(row)
        return follow()
    }

    private fun Activity.input(row: Int, value: String) {
        click(row)
        // The row opens a dialog with an et_content field; btn_sure confirms it, and idle lets the
        // save finish.
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.et_content).setText(value)
        d.findViewById<View>(R.id.btn_sure).performClick()
        idle()
    }

    @Test
    fun infoReachesTheWatchAndIsKeptPerWatch() {
        val info = myRow(R.id.ll_msg)
        info.click(R.id.ll_sex)
        // Choosing man in the sex dialog sends gender 1 to the watch.
        ShadowDialog.getLatestDialog().apply { findViewById<View>(R.id.ll_man).performClick(); findViewById<View>(R.id.btn_sure).performClick() }
        info.input(R.id.ll_height, "182")
        assertEquals(182, watch.userInfo.height)
        assertEquals(1, watch.userInfo.gender)
        info.input(R.id.ll_step, "85")
        assertEquals(85, watch.stepLength)
        assertEquals("85cm", info.text(R.id.tv_step))

        // Restarted with the same intent (same address), so the values must come from what was
        // kept for this watch.
        val again = start(InfoSettingActivity::class.java, info.intent)
        assertEquals("182cm", again.text(R.id.tv_height))
        assertEquals(again.getString(R.string.male), again.text(R.id.tv_sex))
    }

    @Test
    fun aHeightTooLongForANumberIsAskedAgain() {
        val info = start(InfoSettingActivity::class.java, Intent().putExtra("address", mac))
        // 99999999999 has 11 digits, which is beyond Int's maximum of 2147483647 (10 digits), so
        // it cannot be parsed as a height.
        info.input(R.id.ll_height, "99999999999")
        // The dialog stays open and a toast asks for the height again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitForToast(info.getString(R.string.enter_height))
    }

    /** Each row of this screen opens its page. */
    private fun Activity.opens(vararg rows: Pair<Int, Class<out Activity>>) = rows.forEach { (row, page) ->
        click(row)
        // Only the started intent is checked; the page itself is not created.
        assertEquals(page.name, nextStarted().component!!.className)
    }

    /** Taps the first cell of [list]; PictureSelector's picker opens and the user picks a PNG (AppTest.pickWithPictureSelector). */
    private fun Activity.pickPhoto(list: Int, name: String) {
        // Granted first so the picker opens straight away; the permissions test below covers the
        // other case.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val rv = findViewById<RecyclerView>(list)
        rv.tap(0)
        pickWithPictureSelector(png(name))
        // The upload finishes asynchronously, and the list reaches two items only after it
        // completes.
        waitUntil("the upload") { rv.adapter!!.itemCount == 2 }
    }

    @Test
    fun feedbackChecksAndTheOtherPagesOpen() {
        val feedback = myRow(R.id.ll_feedback)
        feedback.click(R.id.btn_submit)
        // Submitting empty content is refused first, and missing photos second.
        waitForToast(feedback.getString(R.string.warn_input_feed_content))
        feedback.type(R.id.et_feedback, "The strap is loose")
        feedback.click(R.id.btn_submit)
        waitForToast(feedback.getString(R.string.add_photo))
        assertFalse(feedback.isFinishing)
        feedback.click(R.id.tv_history)
        follow().opens(R.id.card_feedback to IMFeedBackActivity::class.java)
        feedback.pickPhoto(R.id.rc_add, "blurred.png")
        // Removes the first photo, so only the second one is sent.
        feedback.tapRow(R.id.rc_add, 1, R.id.iv_del)
        feedback.pickPhoto(R.id.rc_add, "strap.png")
        feedback.tapRow(R.id.rc_add, 1, R.id.img_add)
        // Tapping a photo opens a viewer with its url, here the one kept.
        assertTrue(nextStarted().getStringExtra("url")!!.endsWith("strap.png"))
        feedback.type(R.id.et_phone, "13900000000")
        feedback.click(R.id.btn_submit)
        waitUntil("the feedback is sent") { feedback.isFinishing }
        val sent = ApiServer.rows("feedback").single()
        // The request carries type "1", the text, the phone number and the url of the strap.png
        // upload only.
        assertEquals(listOf("1", "The strap is loose", "13900000000", ApiServer.rows("upload").single { it.getString("name").endsWith("strap.png") }.getString("url")),
            listOf("type", "content", "mobile", "images").map { sent.getString(it) })

        start(BackgroundProtectionActivity::class.java).opens(R.id.ll_huawei to WebViewActivity::class.java,
            R.id.ll_other to WebViewActivity::class.java)
        start(AboutActivity::class.java).opens(R.id.ll_service to AgreementActivity::class.java,
            R.id.ll_version to VersionActivity::class.java)
        start(QuestionActivity::class.java).opens(R.id.ll_feedback to FeedBackActivity::class.java)
    }

    @Test
    fun photoPickerOpensOnlyOncePermissionsAreGranted() {
        val feedback = start(FeedBackActivity::class.java)
        val answer = { grant: Boolean ->
            feedback.findViewById<RecyclerView>(R.id.rc_add).tap(0)
            feedback.answerPermissions(grant)
        }
        // Denying the permissions must leave the picker closed, and a later grant must open it.
        answer(false)
        assertEquals(null, shadowOf(feedback.application).nextStartedActivity)
        answer(true)
        opened(PictureSelectorSupporterActivity::class.java)
    }
}
