/*
 * Robolectric tests of the headset screen DeviceActivity, driven through AppTest's helpers. Before
 * each test, a token from ApiServer is stored, the first-run flag is set, the needed permissions
 * are granted, BLE support and an enabled adapter are set up, and the MAC is registered with
 * deviceadd, so the home grid holds one device. A test adds StandInHeadset to StandInAir when the
 * headset should be in range, opens it from MainActivity's grid, and checks the headset's state,
 * the intents started, the dialogs and the toasts. After each test, the air and DeviceManager are
 * cleared and every EventBus subscriber is unregistered.
 */
package com.ct.bluetooth.activitys.device

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.APSService
import com.ct.bluetooth.AppTest
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.MainActivity
import com.ct.bluetooth.activitys.WebViewActivity
import com.ct.bluetooth.activitys.device.model.denoise.DenoiseActivity
import com.ct.bluetooth.activitys.device.model.eq.EqModelActivity
import com.ct.bluetooth.activitys.device.model.gesture.GestureSetting2Activity
import com.ct.bluetooth.activitys.me.QuestionListActivity
import com.ct.bluetooth.activitys.me.SuggestActivity
import com.ct.bluetooth.utils.DeviceManager
import com.ct.bluetooth.utils.SpUtil
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.api.ApiServer
import standin.ble.StandInAir
import standin.ble.StandInHeadset
import java.time.Duration

class DeviceActivityTest : AppTest() {
    private val mac = "11:22:33:44:55:66"
    /**
     * JUnit makes a new test instance for each test, so each test gets a headset with fresh state.
     */
    private val headset = StandInHeadset("AT20", mac)
    /**
     * This is a getter, so each use reads the current Application, which changes from test to
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signInWithAHeadset() {
        // The token is stored where token() reads it, so the later api calls act as this user.
        SpUtil.getInstance().setStringValue(SpUtil.TOKEN, ApiServer.signIn("13800000001", "abc12345"))
        // The first-run flag is set as AppTest's fromLogin sets it, so the app treats its
        // first-run consent as given.
        SpUtil.getInstance().setBooleanValue("isFirst", true)
        // These are granted up front, so the screens' permission checks pass without a request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // This binds the MAC to the signed-in account on the server, which is why the home grid
        // later holds exactly one row.
        api("deviceadd", "device_sn" to mac, "device_name" to "AT20")
    }

    @After
    fun forget() {
        // The headset leaves the air and its entry in DeviceManager is removed, so the next test
        // starts with nothing connected.
        StandInAir.clear()
        DeviceManager.getInstance().remove(mac)
        // This test's screens are never destroyed: their subscriptions go with them.
        val bus = EventBus.getDefault()
        (EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>)
            .keys.toList().forEach { bus.unregister(it) }
    }

    /** The last headset screen opened, to be left (destroyed) as Android does. */
    private lateinit var screen: ActivityController<DeviceActivity>

    /** The home grid's headset, opened once the home screen has connected it (when in range). */
    private fun openHeadset(): DeviceActivity {
        val grid = start(MainActivity::class.java).findViewById<RecyclerView>(R.id.rc_home)
        waitUntil("the home grid") { grid.adapter!!.itemCount == 1 }
        // The test waits for a connection only when the headset is in the air; a test without it
        // opens the screen unconnected.
        if (StandInAir.find(mac) != null) waitUntil("the connection") { DeviceManager.getInstance().get(mac) != null }
        grid.row(0).performClick()
        // The click only asks for the screen to start. opened checks that the intent is for
        // DeviceActivity, and the screen is built from that intent so it gets the same extras.
        screen = Robolectric.buildActivity(DeviceActivity::class.java, opened(DeviceActivity::class.java)).setup()
        return screen.get()
    }

    /** The screens started since the last call, first first. */
    private fun started(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    /**
     * Each call drains the started intents, so two calls never return the same start, and a call
     * made only to discard earlier starts is enough.
     */
    private fun screens() = started().map { it.component?.className }

    /**
     * This is whichever dialog was created last, cast to AndroidX's AlertDialog, so it is called
     * only right after an action that opens one.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** The location tab, once AMap's location client has answered (Robolectric binds no service by itself). */
    private fun DeviceActivity.openLocation() {
        val intent = Intent(app, APSService::class.java)
        // The service is built by hand and its binder registered for bindService to return, so
        // AMap's client can bind to it when the tab starts locating.
        val service = Robolectric.buildService(APSService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, APSService::class.java), service.onBind(intent))
        click(R.id.home_rb1)
        waitUntil("a location") {
            // Each round moves the main looper's clock one second so the client's timed work runs,
            // until the address text is filled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            text(R.id.tv_address).isNotEmpty()
        }
    }

    @Test
    fun tabsSwitchAndAclDisconnectDropsTheLink() {
        StandInAir.add(headset)
        val device = openHeadset()
        // Each radio button shows its own fragment and hides the one shown before it.
        device.click(R.id.home_rb1)
        assertTrue(device.locationFragment!!.isVisible && !device.headSetFragment!!.isVisible)
        device.click(R.id.home_rb2)
        assertTrue(device.settingFragment!!.isVisible && !device.locationFragment!!.isVisible)
        device.click(R.id.home_rb0)
        assertTrue(device.headSetFragment!!.isVisible && !device.settingFragment!!.isVisible)

        // This is the system broadcast of an ACL disconnect for this MAC; once the looper runs,
        // the screen must have dropped the headset's link.
        device.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)))
        idle()
        assertFalse(headset.isConnected)
    }

    @Test
    fun headsetBatterySpatialAudioFindAndCards() {
        StandInAir.add(headset)
        val device = openHeadset()
        // The headset reports new levels; after the looper runs, the left and right labels and the
        // right bar must show them.
        headset.setBattery(80, 80, 100)
        idle()
        assertEquals("80%" to "80%", device.text(R.id.tv_left) to device.text(R.id.tv_right))
        assertEquals(80, device.findViewById<ProgressBar>(R.id.pb_right).progress)

        val spatial = device.findViewById<Switch>(R.id.switch_kongjian)
        // The switch must change both the headset's spatial audio and its own checked state; the
        // second click must turn both off.
        device.click(R.id.switch_kongjian)
        assertTrue(headset.isSpatialAudio && spatial.isChecked)
        device.click(R.id.switch_kongjian)
        assertFalse(headset.isSpatialAudio || spatial.isChecked)

        // The find flow: a confirm dialog, then a popup whose tv_call_l starts the ringing, then
        // the find dialog's btn_find stops it.
        device.click(R.id.rightImgView)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_call_l).performClick()
        idle()
        assertTrue(headset.isRinging)
        dialog().findViewById<View>(R.id.btn_find)!!.performClick()
        idle()
        assertFalse(headset.isRinging)

        // This drains the starts made so far, so screens() below sees only the three card taps, in
        // click order.
        started()
        device.click(R.id.cv_eq)
        device.click(R.id.cv_gesture)
        device.click(R.id.cv_denoise)
        assertEquals(listOf(EqModelActivity::class.java.name, GestureSetting2Activity::class.java.name,
            DenoiseActivity::class.java.name), screens())
    }

    @Test
    fun leftHeadsetScreenTakesNoMoreReports() {
        StandInAir.add(headset)
        openHeadset()
        screen.pause().stop().destroy()
        // This test has no assertion; it passes if a battery report made after the screen is
        // destroyed throws nothing.
        headset.setBattery(50, 50, 100)
        idle()
    }

    @Test
    fun disconnectReturnsHomeAndThenSaysNoConnection() {
        StandInAir.add(headset)
        val device = openHeadset()
        StandInAir.remove(headset)
        // screens() is polled, and each poll drains the starts; the wait ends once MainActivity
        // has been started.
        waitUntil("the home screen") { screens().contains(MainActivity::class.java.name) }
        assertEquals("--", device.text(R.id.tv_left))
        // With no connection, the EQ card only shows the no_connection toast and starts nothing.
        device.click(R.id.cv_eq)
        assertEquals(device.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), screens())
    }

    @Test
    fun locationShowsTheLastReportedPlaceNavigatesAndExplains() {
        // The server gets a last-known place for the MAC before the screen opens.
        api("devicelatlon", "device_sn" to mac, "lat" to "34.341568", "lon" to "108.940174", "address" to "Bell Tower, Xi'an")
        val pm = shadowOf(app.packageManager)
        // All three packages are installed, but only Baidu's has an activity that handles the
        // baidumap scheme.
        listOf("com.baidu.BaiduMap", "com.autonavi.minimap", "com.tencent.map")
            .forEach { pm.installPackage(PackageInfo().apply { packageName = it }) }
        val baidu = ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Map")
        pm.addActivityIfNotPresent(baidu)
        pm.addIntentFilterForActivity(baidu, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("baidumap"); addCategory(Intent.CATEGORY_DEFAULT) })
        val device = openHeadset()
        device.openLocation()
        assertEquals("Bell Tower, Xi'an", device.text(R.id.tv_address))
        // No headset is in the air in this test, so the time line is the server row's updatetime
        // followed by " (disconnected)".
        assertEquals(ApiServer.rows("user_device")[0].getString("updatetime") + " (disconnected)", device.text(R.id.tv_time))

        started()
        device.click(R.id.iv_find)
        // Baidu's app opens at once, at the place in BD-09, and nothing else.
        val (lon, lat) = Uri.parse(started().single().dataString).getQueryParameter("location")!!.split(",").map { it.toDouble() }
        assertEquals(34.34774, lat, 1e-5)
        assertEquals(108.94664, lon, 1e-5)
        // No choice dialog is showing, because with Baidu's app present it is used directly.
        assertFalse((ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true)
        // Without Baidu's app, AMap and Tencent Maps are offered.
        pm.removePackage("com.baidu.BaiduMap")
        device.click(R.id.iv_find)
        val choice = dialog().listView
        choice.performItemClick(choice.adapter.getView(1, null, choice), 1, 1)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(started().single().dataString!!.startsWith("qqmap://map/routeplan?type=drive&from=&fromcoord=&to=目的地&tocoord=34.341568,108.940174"))

        device.click(R.id.iv_how_find)
        // The how-to-find icon opens a WebViewActivity whose content extra holds the help text.
        val page = follow()
        assertTrue(page is WebViewActivity && page.intent.getStringExtra("content")!!.contains("如何找到耳机"))
    }

    @Test
    fun locationWithNoPlaceShowsThePhonesFixOrSaysSo() {
        val device = openHeadset()
        device.openLocation()
        // No devicelatlon was sent and no headset is in the air, so the address shows
        // no_miss_address and the find icon starts nothing.
        assertEquals(device.getString(R.string.no_miss_address), device.text(R.id.tv_address))
        started()
        device.click(R.id.iv_find)
        assertEquals(emptyList<Intent>(), started())

        // With AMap's service unbound its client works in-process (as in Fragment1Test) and takes a receiver's
        // fix: the tab opened anew holds the phone's place, and finding it asks for a map app.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, APSService::class.java), null)
        val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager)
        // The GPS provider is enabled so AMap's client asks it for a fix, which gpsFix then
        // answers.
        gps.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        val again = openHeadset()
        again.click(R.id.home_rb1)
        val address = again.findViewById<TextView>(R.id.tv_address)
        // The wait lasts until the screen writes the fix into tv_address's tag as "lat:lon".
        gpsFix(31.2304, 121.4737) { address.tag != null }
        val (lat, lon) = (address.tag as String).split(":").map { it.toDouble() }
        // The tolerance of 0.01 accepts a latitude from 31.22 to 31.24 after the fix has passed
        // through AMap's client.
        assertEquals(31.23, lat, 0.01)
        assertEquals(121.47, lon, 0.01)
        again.click(R.id.iv_find)
        // No map app is installed in this test, so the find icon shows the install_map toast.
        assertEquals(again.getString(R.string.install_map), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leftLocationTabStopsLocating() {
        // With a null binder, AMap's client works in the test's process and uses the GPS provider
        // itself.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, APSService::class.java), null)
        val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager)
        gps.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        openHeadset().click(R.id.home_rb1)
        waitUntil("AMap to ask for a fix") { gps.getLocationRequests(android.location.LocationManager.GPS_PROVIDER).isNotEmpty() }
        screen.pause().stop().destroy()
        // Destroying the screen must withdraw the GPS request, so the wait lasts until the request
        // list is empty.
        waitUntil("AMap to stop asking") { gps.getLocationRequests(android.location.LocationManager.GPS_PROVIDER).isEmpty() }
    }

    @Test
    fun settingManualHelpAndUnbind() {
        StandInAir.add(headset)
        val device = openHeadset()
        device.click(R.id.home_rb2)
        assertEquals("耳机", device.text(R.id.tv_type))
        // The manual card opens a WebViewActivity whose content holds the AT20 manual text.
        device.click(R.id.cv_shuomingshu)
        val manual = follow()
        assertTrue(manual is WebViewActivity && manual.intent.getStringExtra("content")!!.contains("AT20 使用说明"))

        device.click(R.id.cv_help)
        val help = follow()
        val problems = help.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The help screen must load a list of exactly five rows.
        waitUntil("the problems") { problems.adapter!!.itemCount == 5 }
        help.click(R.id.tv_more)
        help.click(R.id.tv_feedback)
        // follow has already used the earlier starts, so only the More and feedback screens are
        // left, in that order.
        assertEquals(listOf(QuestionListActivity::class.java.name, SuggestActivity::class.java.name), screens())

        device.click(R.id.cv_unbind)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the unbind must finish the screen, delete the server's user_device row, drop
        // the link and start MainActivity.
        waitUntil("the unbinding") { device.isFinishing }
        assertTrue(ApiServer.rows("user_device").isEmpty())
        assertFalse(headset.isConnected)
        assertTrue(screens().contains(MainActivity::class.java.name))
    }
}
