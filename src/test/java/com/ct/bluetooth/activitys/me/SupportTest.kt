/*
 * Covers the me tab's support screens: common problems, feedback, the version check and media
 * preview. Each test starts a screen, waits for data from ApiServer, then checks views, and for
 * feedback the stored row too. The version test starts the screen twice around
 * ApiServer.publishVersion to see both the update offer and the up-to-date state.
 */
package com.ct.bluetooth.activitys.me

import android.content.Intent
import android.view.View
import android.widget.VideoView
import com.ct.bluetooth.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.api.ApiServer

class SupportTest : MeTest() {

    @Test
    fun commonProblems() {
        val screen = start(QuestionListActivity::class.java)
        // Six problems are expected. The first row shows question and answer, each label joined to
        // its text by a full-width colon.
        waitUntil("the problems") { screen.rows(R.id.rc_problem) == 6 }
        assertEquals(listOf(screen.getString(R.string.question) + "：耳机无法连接手机怎么办？",
            screen.getString(R.string.answer) + "：请将耳机放回充电仓并重新打开，在手机蓝牙设置中删除旧的配对记录后重新配对。"),
            texts(screen.row(R.id.rc_problem, 0)))
    }

    @Test
    fun feedbackNeedsText() {
        val screen = start(SuggestActivity::class.java)
        screen.click(R.id.tv_feedback)
        // Empty content is refused and the screen stays open. Real content is stored as one
        // feedback row and the screen finishes.
        waitForToast("Feedback content cannot be empty")
        assertFalse(screen.isFinishing)
        screen.type(R.id.ed_content, "The left earbud is quiet")
        screen.click(R.id.tv_feedback)
        waitForToast("Feedback is successful")
        assertTrue(screen.isFinishing)
        assertEquals("The left earbud is quiet", ApiServer.rows("feedback").single().getString("content"))
    }

    @Test
    fun newerVersionOrUpToDate() {
        var screen = start(VersionActivity::class.java)
        waitUntil("the version") { screen.text(R.id.tv_new_version).isNotEmpty() }
        // With the server at 1.2.12 and the app at 1.2.11, the update button is enabled and
        // confirming it shows the market toast.
        assertEquals(screen.getString(R.string.updateable_version) + " 1.2.12", screen.text(R.id.tv_new_version))
        assertEquals(screen.getString(R.string.current_version) + " 1.2.11", screen.text(R.id.tv_version))
        assertTrue(screen.findViewById<View>(R.id.tv_up).isEnabled)
        screen.click(R.id.tv_up)
        confirm()
        waitForToast(screen.getString(R.string.update_market))

        // Publishing the app's own version makes the next start show no newer version and disable
        // the button.
        ApiServer.publishVersion("1.2.11")
        screen = start(VersionActivity::class.java)
        waitUntil("the version") { !screen.findViewById<View>(R.id.tv_up).isEnabled }
        assertEquals("", screen.text(R.id.tv_new_version))
    }

    @Test
    fun previewImageOrVideo() {
        // Media URLs are built on the API's host by cutting api.base before /index.php.
        val base = System.getProperty("api.base")!!.substringBefore("/index.php")
        var screen = start(PrewActivity::class.java, Intent(app(), PrewActivity::class.java).putExtra("url", "$base/img/a.png"))
        // An image URL shows the image and hides the play button.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.image).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.iv_play).visibility)

        screen = start(PrewActivity::class.java, Intent(app(), PrewActivity::class.java).putExtra("url", "$base/video/a.mp4"))
        // A video URL needs a tap on play; then the image hides and the video view gets that same
        // URL.
        screen.click(R.id.iv_play)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.image).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rl_video).visibility)
        assertEquals("$base/video/a.mp4", shadowOf(screen.findViewById<VideoView>(R.id.videoView)).videoPath)
    }
}
