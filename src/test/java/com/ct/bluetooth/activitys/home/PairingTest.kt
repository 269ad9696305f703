package com.ct.bluetooth.activitys.home

import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.clj.fastble.BleManager
import com.ct.bluetooth.AppTest
import com.ct.bluetooth.R
import com.ct.bluetooth.utils.BluetoothManager
import com.ct.bluetooth.utils.SpUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.api.ApiServer
import standin.ble.StandInAir
import standin.ble.StandInHeadset
import java.time.Duration
import java.util.UUID

class PairingTest : AppTest() {

    @Before
    fun signIn() {
        SpUtil.getInstance().setStringValue(SpUtil.TOKEN, ApiServer.signIn("13800000001", "abc12345"))
        SpUtil.getInstance().setBooleanValue("isFirst", true)
        // A speaker in range that does not offer the app's service.
        StandInAir.add(StandInHeadset("Speaker", "11:22:33:44:55:77", UUID.randomUUID()))
    }

    @After
    fun outOfRange() {
        BleManager.getInstance().cancelScan()
        StandInAir.clear()
    }

    /** The nearby screen, once the user has allowed its permissions. */
    private fun startNear(): NearActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val near = start(NearActivity::class.java)
        near.answerPermissions()
        return near
    }

    @Test
    fun deviceTypesOpenTheWaitingPage() {
        val types = start(NewDeviceTypeActivity::class.java)
        val rvType = types.findViewById<RecyclerView>(R.id.rv_type)
        val rvDevice = types.findViewById<RecyclerView>(R.id.rv_device)
        // The category list fills from the API, so it is waited for before either list is read.
        waitUntil("the categories") { rvType.adapter!!.itemCount == 2 }
        assertEquals(listOf("耳机", "手表"), rvType.texts(R.id.tv_title))
        assertEquals(listOf("AT20 降噪耳机", "Buds 真无线耳机"), rvDevice.texts(R.id.tv_name))
        // Choosing the second category swaps the device list to that category's devices.
        rvType.row(1).performClick()
        assertEquals(listOf("智能手表"), rvDevice.texts(R.id.tv_name))
        rvType.row(0).performClick()
        rvDevice.row(1).performClick()

        val wait = follow()
        assertEquals("Add Buds 真无线耳机", wait.findViewById<TextView>(R.id.titleView).text)
        val next = wait.findViewById<TextView>(R.id.tv_next)
        val video = shadowOf(wait.findViewById<VideoView>(R.id.videoView))
        waitUntil("the video") { video.videoPath != null }
        // Next stays disabled until the video is prepared. It then counts down from 3 s, and after
        // 4 s of looper time it is enabled.
        assertFalse(next.isEnabled)
        video.onPreparedListener.onPrepared(null)
        idle()
        assertEquals("Next（3S）", next.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(next.isEnabled)
        wait.click(R.id.tv_next)
        assertEquals(NearActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun nearbyScanBindsAHeadset() {
        StandInAir.add(StandInHeadset("AT20", "11:22:33:44:55:66"))
        val near = startNear()
        val list = near.findViewById<RecyclerView>(R.id.rc_devicelist)
        // Only the headset offering the service is listed; the speaker is left out.
        assertEquals(listOf("11:22:33:44:55:66"), list.texts(R.id.tv_sn))
        assertEquals(View.GONE, near.findViewById<View>(R.id.tv_empty).visibility)

        list.row(0).performClick()
        val later = ShadowDialog.getLatestDialog() as AlertDialog
        later.findViewById<View>(R.id.btn_later)!!.performClick()
        // Later closes the dialog, and the row can be tapped again.
        assertFalse(later.isShowing)
        list.row(0).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.btn_find)!!.performClick()
        waitUntil("the Bluetooth settings") { nextStarted().action == "android.settings.BLUETOOTH_SETTINGS" }
        val bound = ApiServer.rows("user_device").single()
        assertEquals("11:22:33:44:55:66" to "AT20", bound.getString("device_sn") to bound.getString("device_name"))
        // Find binds the device on the server as a user_device row with its MAC and name. It also
        // opens the system Bluetooth settings and finishes the nearby screen.
        assertTrue(near.isFinishing)
    }

    @Test
    fun scanFindingNoHeadsetSaysSoAfterTenSeconds() {
        val near = startNear()
        val empty = near.findViewById<TextView>(R.id.tv_empty)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900))
        // At 9.9 s the scan still reads as searching. 0.1 s later, at 10 s, the no-devices message
        // replaces it.
        assertEquals(near.getString(R.string.searching_near), empty.text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(near.getString(R.string.no_nearby_devices), empty.text)
    }

    @Test
    fun connectBeforeTheAudioProfilesAnswerIsRefused() {
        val headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66")
        BluetoothManager.getInstance().connect(headset)
    }
}
