/*
 * Checks MainActivity's fourth, profile tab: the profile text and banner, the settings pop-up, the
 * screen each row opens, the order pages, cache clearing and late replies. meTab opens the tab and
 * waits for the nickname. It then clears the record of started activities, so opened sees only
 * what the taps start. The local tap helper advances the main looper by a second before each
 * click.
 */
package com.ct.bluetooth.fragments

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.MainActivity
import com.ct.bluetooth.activitys.WebViewActivity
import com.ct.bluetooth.activitys.me.AboutListActivity
import com.ct.bluetooth.activitys.me.AgreementActivity
import com.ct.bluetooth.activitys.me.ApplyListActivity
import com.ct.bluetooth.activitys.me.CardListActivity
import com.ct.bluetooth.activitys.me.MeTest
import com.ct.bluetooth.activitys.me.MyInfoActivity
import com.ct.bluetooth.activitys.me.QuestionListActivity
import com.ct.bluetooth.activitys.me.SuggestActivity
import com.ct.bluetooth.activitys.me.VersionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

class Fragment4Test : MeTest() {

    /**
     * Runs a second of main-looper time first, so tasks due by then are done before the click.
     */
    private fun View.tap(id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        findViewById<View>(id).performClick()
        idle()
    }

    /** The fourth tab of the main screen, its profile loaded. */
    private fun meTab(): View {
        val main = start(MainActivity::class.java)
        main.click(R.id.home_rb4)
        // mFragment4!! fails if the click did not create the fourth tab's fragment.
        val me = main.mFragment4!!.requireView()
        waitUntil("the profile") { me.findViewById<TextView>(R.id.tv_nickname).text == "用户0001" }
        shadowOf(app()).clearNextStartedActivities()
        return me
    }

    @Test
    fun profileBannerAndRows() {
        val me = meTab()
        // The VIP label is joined to the value 1 by a full-width colon.
        assertEquals(app().getString(R.string.vip) + "：1", me.findViewById<TextView>(R.id.tv_id).text)
        val pager = me.findViewById<ViewGroup>(R.id.banner).getChildAt(0) as ViewPager2
        waitUntil("the banner") { pager.adapter?.itemCount == 1 }

        me.tap(R.id.img_setting)
        // img_setting shows the fl_popu pop-up, and choosing an entry hides it, so it is reopened
        // before each entry.
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.fl_popu).visibility)
        me.tap(R.id.tv_shiy)
        assertEquals(app().getString(R.string.user_agreement), opened(AgreementActivity::class.java).getStringExtra("name"))
        assertEquals(View.GONE, me.findViewById<View>(R.id.fl_popu).visibility)
        me.tap(R.id.img_setting)
        me.tap(R.id.tv_yins)
        assertEquals(app().getString(R.string.privacy_agreement), opened(AgreementActivity::class.java).getStringExtra("name"))
        me.tap(R.id.img_setting)
        me.tap(R.id.tv_version)
        opened(VersionActivity::class.java)

        // Maps each row to the screen its tap must open.
        mapOf(R.id.tv_about to AboutListActivity::class.java, R.id.tv_question to QuestionListActivity::class.java,
            R.id.tv_suggest to SuggestActivity::class.java, R.id.tv_collection to ApplyListActivity::class.java,
            R.id.tv_card to CardListActivity::class.java, R.id.ll_me_info to MyInfoActivity::class.java
        ).forEach { (row, screen) -> me.tap(row); opened(screen) }

        val urls = mutableListOf<String>()
        for (order in listOf(R.id.tv_all_order, R.id.tv_order_1, R.id.tv_order_2, R.id.tv_order_3, R.id.tv_order_4)) {
            me.tap(order)
            urls += opened(WebViewActivity::class.java).getStringExtra("url")!!
            // Each order button opens WebViewActivity with a page under the shop's member path.
            assertTrue(urls.last().startsWith("http://m.shop.example/member/"))
        }
        // Each order button opens a page of its own.
        assertEquals(urls.distinct(), urls)
    }

    @Test
    fun repliesAfterTheScreenClosedAreDropped() = tabClosedBeforeItsReplies(R.id.home_rb4)

    @Test
    fun clearCache() {
        val me = meTab()
        // A file in a cache subfolder is created so that clearing has something to remove.
        val cached = File(app().cacheDir, "img/a.png").apply { parentFile!!.mkdirs(); writeText("x") }
        me.tap(R.id.tv_clear)
        waitForToast("缓存已清除")
        assertFalse(cached.exists())
        // The file is removed, but the cache folder itself remains.
        assertTrue(app().cacheDir.exists())
    }
}
