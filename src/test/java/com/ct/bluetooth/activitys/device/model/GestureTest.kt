package com.ct.bluetooth.activitys.device.model

import android.app.Activity
import android.os.Looper
import android.view.View
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.device.model.gesture.DoubleClickChooseActivity
import com.ct.bluetooth.activitys.device.model.gesture.GestureSetting2Activity
import com.ct.bluetooth.activitys.device.model.gesture.GestureSettingActivity
import com.ct.bluetooth.activitys.device.model.gesture.LongClickChooseActivity
import com.ct.bluetooth.activitys.device.model.gesture.NomalActivity
import com.ct.bluetooth.activitys.device.model.gesture.ThreeClickChooseActivity
import com.ct.bluetooth.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.ble.StandInHeadset
import standin.ble.StandInHeadset.DOUBLE_CLICK
import standin.ble.StandInHeadset.LEFT
import standin.ble.StandInHeadset.LONG_PRESS
import standin.ble.StandInHeadset.MORE
import standin.ble.StandInHeadset.RIGHT
import standin.ble.StandInHeadset.TRIPLE_CLICK
import java.time.Duration

class GestureTest : HeadsetTest() {

    /** Taps [row], picks [option] on the chooser it opens and goes back; the chooser is returned. */
    private fun <T : Activity> Activity.choose(row: Int, chooser: Class<T>, option: Int, check: (T) -> Unit = {}) {
        click(row)
        val request = nextStarted()
        val screen = start(chooser, request)
        check(screen)
        screen.click(option)
        screen.onBackPressed()
        // The result delivered is whatever the chooser holds after the option tap and the back
        // press, matched to the settings screen's own request.
        screen.returnTo(this, request)
    }

    /** The headset sends [bytes] of its own accord, as a notification. */
    private fun headsetSends(vararg bytes: Int) {
        val link = StandInHeadset::class.java.getDeclaredField("link").apply { isAccessible = true }.get(headset) as StandInHeadset.Link
        // Each Int is narrowed with toByte(), so 0xBA becomes the signed byte -70 with the same
        // bits.
        link.send(ByteArray(bytes.size) { bytes[it].toByte() })
        idle()
    }

    @Test
    fun earbudGesturesAreSentAndKept() {
        val gestures = screen(GestureSettingActivity::class.java)
        gestures.choose(R.id.doubleClickLeft, DoubleClickChooseActivity::class.java, R.id.ll_next)
        gestures.choose(R.id.longClickRight, LongClickChooseActivity::class.java, R.id.ll_active)
        gestures.choose(R.id.threeClick, ThreeClickChooseActivity::class.java, R.id.ll_none)
        // Three picks must give exactly three commands. Waiting on the count keeps the list from
        // being read while a command is still on its way.
        waitUntil("the headset's gestures") { headset.received.size == 3 }
        assertEquals(listOf("ba22000301", "ba22020204", "ba22010505"), headset.received)
        // The values the headset stored after the three picks, in the order double click, long
        // press and triple click, each left then right.
        assertEquals(listOf(3, 1, 2, 4, 5, 5), listOf(headset.getGesture(DOUBLE_CLICK, LEFT), headset.getGesture(DOUBLE_CLICK, RIGHT),
            headset.getGesture(LONG_PRESS, LEFT), headset.getGesture(LONG_PRESS, RIGHT),
            headset.getGesture(TRIPLE_CLICK, LEFT), headset.getGesture(TRIPLE_CLICK, RIGHT)))
        // The app's own copy sits in preferences under headSet_7; homeBean's id is 7.
        assertTrue("\"doubleClickLeft\":2" in SpUtil.getInstance().getStringValue("headSet_7"))

        // A second instance must show the same three labels from what was kept.
        val again = screen(GestureSettingActivity::class.java)
        assertEquals(listOf(gestures.getString(R.string.next), gestures.getString(R.string.activate_voice_Assistant), gestures.getString(R.string.low_latency_mode)),
            listOf(again.text(R.id.tv_doubleClickLeft), again.text(R.id.tv_longClickRight), again.text(R.id.tv_threeClick)))
    }

    @Test
    fun headsetGesturesAreShownAndChoicesSent() {
        headset.setGesture(DOUBLE_CLICK, LEFT, 3)
        headset.setGesture(LONG_PRESS, RIGHT, 4)
        val gestures = screen(GestureSetting2Activity::class.java)
        // Advancing the main looper four seconds lets the screen's delayed work run. All three
        // query commands must have reached the headset by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(headset.received.containsAll(listOf("ba3800", "ba3801", "ba3802")))
        assertEquals(listOf(gestures.getString(R.string.next), gestures.getString(R.string.activate_voice_Assistant), gestures.getString(R.string.none)),
            listOf(gestures.text(R.id.tv_doubleClickLeft), gestures.text(R.id.tv_longClickRight), gestures.text(R.id.tv_ThreeClickMore)))

        // For the double-click "more" row the chooser shows the ANC option. For the triple-click
        // right row below, the chooser hides it.
        gestures.choose(R.id.doubleClickMore, NomalActivity::class.java, R.id.ll_ANC) {
            assertEquals(View.VISIBLE, it.findViewById<View>(R.id.ll_ANC).visibility)
        }
        waitUntil("the headset's gestures") { headset.getGesture(DOUBLE_CLICK, MORE) == 6 }
        // The last recorded command is the one sent for this pick.
        assertEquals("baf0041017", headset.received.last())
        assertEquals(gestures.getString(R.string.mode_anc), gestures.text(R.id.tv_doubleClickMore))

        gestures.choose(R.id.ThreeClickRight, NomalActivity::class.java, R.id.ll_play) {
            assertEquals(View.GONE, it.findViewById<View>(R.id.ll_ANC).visibility)
        }
        waitUntil("the headset's gestures") { headset.getGesture(TRIPLE_CLICK, RIGHT) == 1 }
        assertEquals("baf1100110", headset.received.last())
        assertEquals(gestures.getString(R.string.play_pause), gestures.text(R.id.tv_ThreeClickRight))
    }

    @Test
    fun shortHeadsetReplyLeavesTheGesturesShown() {
        headset.setGesture(DOUBLE_CLICK, LEFT, 3)
        val gestures = screen(GestureSetting2Activity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // A short reply from the headset must leave the label read earlier unchanged.
        headsetSends(0xBA, 0x38, 0x00, 0x01)
        assertEquals(gestures.getString(R.string.next), gestures.text(R.id.tv_doubleClickLeft))
    }
}
