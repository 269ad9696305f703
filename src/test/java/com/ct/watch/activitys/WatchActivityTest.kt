/*
 * Checks the watch screen's three tabs. These are health (home_rb0), device (home_rb1) and my
 * (home_rb2). Each tab must show only its own views, and its rows must open the right pages with
 * the watch's address. Two tests change the step goal through the my tab and follow it to the
 * watch and the saved step history. Two more build the screen through Robolectric's
 * ActivityController, so it can be recreated or torn down while work is still pending.
 */
package com.ct.watch.activitys

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.utils.SpUtil
import com.ct.watch.WatchTest
import com.ct.watch.activitys.device.CardActivity
import com.ct.watch.activitys.device.DailyAlarmActivity
import com.ct.watch.activitys.device.FirmwareUpdateActivity
import com.ct.watch.activitys.device.PushActivity
import com.ct.watch.activitys.device.QuickContactActivity
import com.ct.watch.activitys.health.BloodPressureActivity
import com.ct.watch.activitys.health.HeartRateActivity
import com.ct.watch.activitys.health.RunningActivity
import com.ct.watch.activitys.health.SleepActivity
import com.ct.watch.activitys.health.Spo2Activity
import com.ct.watch.activitys.health.StepActivity
import com.ct.watch.activitys.my.AboutActivity
import com.ct.watch.activitys.my.BackgroundProtectionActivity
import com.ct.watch.activitys.my.FeedBackActivity
import com.ct.watch.activitys.my.InfoSettingActivity
import com.ct.watch.activitys.my.RunDeskActivity
import com.ct.watch.activitys.my.SettingActivity
import com.ct.watch.activitys.my.WeChatSportActivity
import com.ct.watch.fragment.MyFragment
import com.ct.watch.utils.StepInfo
import com.ct.watch.widget.WheelDialogView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class WatchActivityTest : WatchTest() {

    /** Each row opens its screen for this watch. */
    private fun Activity.opens(rows: Map<Int, Class<out Activity>>) = rows.forEach { (row, screen) ->
        click(row)
        // The screen just started for the tapped row; its class and its "address" extra are both
        // checked.
        val opened = follow()
        assertEquals(screen, opened.javaClass)
        assertEquals(mac, opened.intent.getStringExtra("address"))
    }

    @Test
    fun threeTabs() {
        val screen = watchScreen()
        // Today's steps may arrive after the screen is shown, so this polls until the count
        // appears.
        waitUntil("today's steps") { screen.text(R.id.tv_step) == "3456" }
        assertEquals("/8000", screen.text(R.id.tv_goal))
        assertEquals("6h45m", screen.text(R.id.tv_sleep))
        screen.opens(mapOf(R.id.ll_step to StepActivity::class.java, R.id.ll_sleep to SleepActivity::class.java,
            R.id.ll_heart_rate to HeartRateActivity::class.java, R.id.ll_blood_pressure to BloodPressureActivity::class.java,
            R.id.ll_spo2 to Spo2Activity::class.java))
        // Only the launch intent is checked for running; the map page is not started here.
        screen.click(R.id.ll_running)
        assertEquals(RunningActivity::class.java.name, nextStarted().component!!.className)

        screen.click(R.id.home_rb1)
        // A view whose parent tab is hidden reports isShown false, so this proves the health tab
        // was swapped out rather than drawn underneath.
        assertFalse(screen.findViewById<View>(R.id.tv_step).isShown)
        assertEquals("AWEI Watch", screen.text(R.id.tv_device_name))
        // The device tab loads three watch faces asynchronously, so their count is polled.
        waitUntil("the watch faces") { screen.findViewById<RecyclerView>(R.id.rv_dial).adapter!!.itemCount == 3 }
        screen.opens(mapOf(R.id.ll_alarm to DailyAlarmActivity::class.java, R.id.ll_card to CardActivity::class.java,
            R.id.ll_contact to QuickContactActivity::class.java, R.id.ll_push to PushActivity::class.java,
            R.id.ll_firmware to FirmwareUpdateActivity::class.java))

        screen.click(R.id.home_rb2)
        assertFalse(screen.findViewById<View>(R.id.tv_device_name).isShown)
        assertTrue(screen.findViewById<View>(R.id.tv_desk).isShown)
        screen.click(R.id.home_rb0)
        assertTrue(screen.findViewById<View>(R.id.tv_step).isShown)
    }

    @Test
    fun myTabShowsTheProfileAndTheWatchGoal() {
        // Set before the screen opens, so the 6000 shown and passed on must come from the watch.
        watch.goalStep = 6000
        val screen = watchScreen()
        screen.click(R.id.home_rb2)
        waitUntil("the profile") { screen.text(R.id.tv_name) == "用户0001" }
        assertEquals("6000", screen.text(R.id.tv_desk))
        screen.click(R.id.ll_desk)
        // The goal page receives the current goal as a String extra named "step".
        assertEquals("6000", follow().intent.getStringExtra("step"))
        screen.opens(mapOf(R.id.ll_msg to InfoSettingActivity::class.java, R.id.iv_setting to SettingActivity::class.java))
        // These pages are checked only by class; unlike opens, they are not required to carry the
        // address extra.
        for ((row, page) in mapOf(R.id.ll_background_protection to BackgroundProtectionActivity::class.java,
                R.id.ll_wechat_sport to WeChatSportActivity::class.java, R.id.ll_feedback to FeedBackActivity::class.java,
                R.id.ll_about to AboutActivity::class.java)) {
            screen.click(row)
            assertEquals(page, follow().javaClass)
        }
    }

    @Test
    fun newGoalReachesTheWatchAndTheMyTab() {
        val screen = watchScreen()
        screen.click(R.id.home_rb2)
        // 8000 is the watch's goal before this test changes it.
        waitUntil("the goal") { screen.text(R.id.tv_desk) == "8000" }
        screen.click(R.id.ll_desk)
        val desk = follow() as RunDeskActivity
        val wheel = desk.findViewById<WheelDialogView>(R.id.mWheelView)
        // Without a measure and layout pass the wheel has no child views, so there is nothing to
        // click.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        wheel.layout(0, 0, 1080, 1920)
        // Children exist only for visible positions, so child index = adapter position −
        // firstVisiblePosition; position 9 must read 10000 on this page.
        wheel.performItemClick(wheel.getChildAt(9 - wheel.firstVisiblePosition), 9, 9)
        assertEquals("10000", desk.text(R.id.tv_desk))

        // Confirming must do three things: send the goal to the watch, refresh the my tab behind
        // it, and update the newest step-history entry.
        desk.click(R.id.btn_ok)
        assertEquals(10000, watch.goalStep)
        assertEquals("10000", screen.text(R.id.tv_desk))
        val history = JSONObject.parseArray(SpUtil.getInstance().getStringValue("StepHistory_$mac"), StepInfo::class.java)
        // The history is a JSON list under "StepHistory_<mac>", and the entry with the greatest
        // date carries the new goal.
        assertEquals(10000, history.maxByOrNull { it.date }!!.goalStep)
    }

    /** The watch screen as Android drives it, so it can be recreated or left. */
    private fun watchController() = Robolectric.buildActivity(WatchActivity::class.java, Intent().putExtra("homeBean",
        JSONObject.toJSONString(HomeBean().apply { device_sn = "$mac::26"; device_name = watch.name }))).setup()

    @Test
    fun recreatedScreenShowsOneTabAtATime() {
        val controller = watchController()
        // Recreation restores the old fragments, so a tab switch afterwards must not leave a
        // restored fragment visible next to the new one.
        controller.recreate()
        val screen = controller.get()
        screen.click(R.id.home_rb2)
        // After the switch, exactly one fragment may be visible, and it must be the my tab's.
        assertEquals(listOf(MyFragment::class.java), screen.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass })
    }

    @Test
    fun leavingBeforeTheProfileArrives() {
        val controller = watchController()
        // performClick and executePendingTransactions attach the my tab at once, so its profile
        // request is in flight when the screen is destroyed.
        controller.get().findViewById<View>(R.id.home_rb2).performClick()
        controller.get().supportFragmentManager.executePendingTransactions()
        controller.pause().stop().destroy()
        // Pending work runs after destroy; the test passes only if none of it throws against the
        // dead screen.
        settle()
    }
}
