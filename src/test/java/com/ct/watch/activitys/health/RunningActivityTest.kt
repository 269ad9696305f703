/*
 * Checks the running page. The AMap map must show the user's location with rotation. Tapping start
 * tells the watch to begin and counts down 3, 2, 1, Go a second at a time. The run's figures must
 * follow what the watch reports. Later taps pause, resume and stop the run, and the stop records
 * one training on the watch. Map networking is switched off around each test by the @Before and
 * @After hooks.
 */
package com.ct.watch.activitys.health

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.MyLocationStyle
import com.ct.bluetooth.R
import com.ct.watch.WatchTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class RunningActivityTest : WatchTest() {

    /**
     * The served AMap map runs here (its Java side; nothing is drawn). Its map data is switched off
     * the network; its own location and device-id requests still try it and fail where there is none.
     */
    @Before
    fun mapOffline() = MapsInitializer.setNetWorkEnable(false)

    @After
    fun mapOnline() = MapsInitializer.setNetWorkEnable(true)

    @Test
    fun runCountsDownAndIsStartedPausedResumedAndEndedOnTheWatch() {
        val screen = watchScreen()
        screen.click(R.id.ll_running)
        val run = follow() as RunningActivity
        val map = run.findViewById<MapView>(R.id.mMapview).map
        assertTrue(map.isMyLocationEnabled)
        assertEquals(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE, map.myLocationStyle.myLocationType)

        run.findViewById<View>(R.id.iv_running).performClick()
        idle()
        // The watch receives movement type 1 when start is tapped, before the countdown runs.
        assertEquals(1, watch.movementType)
        val countdown = run.findViewById<TextView>(R.id.tv_cut_time)
        for (shown in listOf("3", "2", "1", "Go")) {
            // Each second of looper time shows the next label, and the fifth second below hides
            // the countdown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(shown, countdown.text.toString())
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, countdown.visibility)

        // The watch reports 600 and 1200; the page must then show 600, 50, 840 and 1200 for time,
        // kcal, km and steps.
        watch.setTraining(600, 1200)
        waitUntil("the run's progress") { listOf("600", "50", "840", "1200") ==
            listOf(R.id.tv_time, R.id.tv_kcal, R.id.tv_km, R.id.tv_step).map { run.findViewById<TextView>(it).text.toString() } }
        run.click(R.id.iv_running)
        // -2 follows the first tap (pause) and -3 the second (resume).
        assertEquals(-2, watch.movementState)
        run.click(R.id.iv_running)
        assertEquals(-3, watch.movementState)
        run.click(R.id.iv_stop)
        // Stopping records exactly one training with the reported time, then closes the page.
        assertEquals(600, watch.trainings.single().validTime)
        assertTrue(run.isFinishing)
    }
}
