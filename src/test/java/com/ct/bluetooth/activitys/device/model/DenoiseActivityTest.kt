package com.ct.bluetooth.activitys.device.model

import android.widget.TextView
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.MainActivity
import com.ct.bluetooth.activitys.device.DeviceActivity
import com.ct.bluetooth.activitys.device.model.denoise.DenoiseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.ble.StandInAir

class DenoiseActivityTest : HeadsetTest() {

    @Test
    fun noiseModeAndBatteryFollowTheHeadsetAndTheModeReturns() {
        val headSet = Robolectric.buildActivity(DeviceActivity::class.java, intent(DeviceActivity::class.java)).setup()
        val device = headSet.get()
        device.click(R.id.cv_denoise)
        val request = nextStarted()
        val denoise = start(DenoiseActivity::class.java, request)
        // Pausing and stopping the device screen leaves the noise screen as the only resumed one
        // while the headset's events arrive.
        headSet.pause().stop()
        // Reads the drawable drawn above a button's text (index 1 of compoundDrawables is the top
        // one) as the resource id it was created from.
        fun shown(id: Int) = shadowOf(denoise.findViewById<TextView>(id).compoundDrawables[1]).createdFromResId

        denoise.click(R.id.ll_bridge1)
        denoise.click(R.id.ll_denoise1)
        waitUntil("the headset's mode") { headset.noiseMode == 1 }
        // Both taps reach the headset in tap order. Only commands starting with the "ba34" prefix
        // are compared, so other traffic does not disturb the check.
        assertEquals(listOf("ba3402ff", "ba3401ff"), headset.received.filter { it.startsWith("ba34") })
        assertEquals(listOf(R.drawable.iv_noise_on, R.drawable.iv_off_off, R.drawable.iv_transpot_off),
            listOf(shown(R.id.btn_noise), shown(R.id.btn_off), shown(R.id.btn_transport)))

        headset.setBattery(80, 70, 60)
        // The battery pushed by the headset must reach the open screen, shown as a percentage for
        // the left earbud.
        waitUntil("the battery") { denoise.findViewById<TextView>(R.id.tv_left1).text == "80%" }

        denoise.onBackPressed()
        denoise.returnTo(device, request)
        // The device screen keeps the returned mode in the mode label's tag.
        assertEquals(1, device.findViewById<TextView>(R.id.tv_mode).tag)
        device.click(R.id.cv_denoise)
        // The reopened screen gets that mode back in the "index" extra.
        val again = start(DenoiseActivity::class.java, nextStarted().also { assertEquals(1, it.getIntExtra("index", 0)) })

        StandInAir.remove(headset)
        // Removing the headset from the air disconnects it, and the screen resets the battery
        // label to "--" before leaving.
        waitUntil("the disconnect") { again.findViewById<TextView>(R.id.tv_left1).text == "--" }
        assertEquals(MainActivity::class.java.name, follow().componentName.className)
        assertTrue(again.isFinishing)
    }
}
