/*
 * Drives MainActivity's home tab in Robolectric against the accounts, families and devices held by
 * ApiServer, checking the banner, the family switcher, the device grid, news, QR scanning, the
 * bottom tabs and Bluetooth headsets. signIn saves only the default account's token, so the app
 * acts as that user, while other accounts' tokens serve api calls made on their behalf. Each test
 * builds MainActivity through main() and reads its lists with the list, text and count helpers.
 * headsetInRange and lose wrap Bluetooth set-up and the loss of a headset, and the @After hook
 * keeps devices from one test out of the next.
 */
package com.ct.bluetooth.fragments

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.AppTest
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.MainActivity
import com.ct.bluetooth.activitys.device.DeviceActivity
import com.ct.bluetooth.activitys.home.HomeManageActivity
import com.ct.bluetooth.activitys.home.NewsActivity
import com.ct.bluetooth.activitys.home.ScanActivity
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.utils.DeviceManager
import com.ct.bluetooth.utils.SpUtil
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.api.ApiServer
import standin.ble.StandInAir
import standin.ble.StandInHeadset

/** The home tab (MainActivity's Fragment1) against the API stand-in and the stand-in headset. */
class Fragment1Test : AppTest() {
    /**
     * Extra keys of the platform's permission request intent. ask reads the requested names from
     * the first and answers with one int per name in the second: 0 for granted and -1 for denied,
     * the values of PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
     */
    private val PERMISSIONS = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
    private val GRANTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"

    /**
     * A getter, so each use fetches the application Robolectric set up for the running test
     * instead of holding a reference.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs after every test, pass or fail, so a headset added with StandInAir.add in one test is
     * not in range in the next.
     */
    @After
    fun outOfRange() = StandInAir.clear()

    /**
     * Signs the account in with the shared password and returns its token. Only the default
     * account's token goes into SpUtil; the isFirst flag is set on every call, whichever account
     * signs in.
     */
    private fun signIn(account: String = "13800000001"): String = ApiServer.signIn(account, "abc12345").also {
        if (account == "13800000001") SpUtil.getInstance().setStringValue(SpUtil.TOKEN, it)
        SpUtil.getInstance().setBooleanValue("isFirst", true)
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible. The
     * controller is returned so tests can pause, stop or destroy it later.
     */
    private fun main(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * Reads the text of view id in row i. count fails with a NullPointerException if the list has
     * no adapter yet.
     */
    private fun RecyclerView.text(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()
    private fun RecyclerView.count() = adapter!!.itemCount

    /**
     * The user's pull down on the list. Android ends the spinner's animation, and so starts the
     * refresh, while drawing the screen, which Robolectric doesn't: the test ends it as drawing would.
     */
    private fun pull(v: ViewGroup) {
        // All events share the down time t and are stamped t + y, so they are ordered in time as
        // well as in position.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        // y runs 20, 50, …, 590, which is twenty moves; the lift then comes at 610, a drag of 600
        // pixels below the touch at 10.
        for (y in 20..610 step 30) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100f, y.toFloat(), 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100f, 610f, 0))
        // single throws unless exactly one direct child has the simple class name CircleImageView,
        // so a layout that adds or drops such a child fails here.
        val spinner = (0 until v.childCount).map { v.getChildAt(it) }.single { it.javaClass.simpleName == "CircleImageView" }
        // The method is looked up on View, where onAnimationEnd is protected, and setAccessible
        // opens it. Invoking it on the spinner still runs the spinner's own override, because
        // reflective calls dispatch virtually.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    }

    @Test
    fun bannerFamiliesAndTheirDevices() {
        // The default account is the one the app shows; the second account owns a device of its
        // own.
        val me = signIn()
        val mum = signIn("13800000002")
        api("deviceadd", "device_sn" to "AA:BB:CC:00:00:02", "device_name" to "Headset Buds", token = mum)
        // The default user adds the second account as a family titled Mum. The returned id is what
        // choosing that family must store under family_id.
        val family = api("familyadd", "title" to "Mum", "account" to "13800000002", token = me).getString("id")
        val home = main().get()
        val banner = home.findViewById<Banner>(R.id.banner)
        waitUntil("the banner") { (banner.getChildAt(0) as ViewPager2).adapter?.itemCount == 2 }
        val grid = home.list(R.id.rc_home)
        // The user has no devices, so the grid is hidden and the add-device panel is shown.
        waitUntil("the empty home") { grid.visibility == View.GONE }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.rl_add_device).visibility)

        home.click(R.id.tv_home)
        val families = home.list(R.id.rc_family)
        assertEquals("Mum", families.text(0, R.id.tv_jia))
        // Choosing the family stores its id and reloads the grid with that account's devices, and
        // the header takes the family's title.
        families.row(0).performClick()
        assertEquals(family, SpUtil.getInstance().getStringValue("family_id"))
        waitUntil("Mum's devices") { grid.visibility == View.VISIBLE && grid.count() == 1 }
        // The grid shows a name other than the device_name sent with deviceadd, so this pins the
        // name the app displays.
        assertEquals("Buds 真无线耳机", grid.text(0, R.id.tv_name))
        assertEquals("Mum", home.findViewById<TextView>(R.id.tv_home).text)

        // This device is added on the server after the grid has loaded, so only the pull below can
        // bring it in.
        api("deviceadd", "device_sn" to "AA:BB:CC:00:00:03", "device_name" to "AT20", token = mum)
        pull(home.findViewById(R.id.swiperefreshlayout))
        waitUntil("the refreshed grid") { grid.count() == 2 }
        // Row 1 is the device just added. Tapping it starts DeviceActivity with the row's HomeBean
        // as JSON in the homeBean extra, which is parsed back here to check its device_sn.
        grid.row(1).performClick()
        val open = nextStarted()
        assertEquals(DeviceActivity::class.java.name, open.component!!.className)
        assertEquals("AA:BB:CC:00:00:03", JSON.parseObject(open.getStringExtra("homeBean"), HomeBean::class.java).device_sn)

        // The family chosen is the one a new start shows; choosing it again goes back to the user's own.
        val again = main().get()
        // A new MainActivity shows Mum's two devices without any choice being made, so the chosen
        // family persists in SpUtil.
        waitUntil("the remembered family") { again.list(R.id.rc_home).count() == 2 }
        again.click(R.id.tv_home)
        again.list(R.id.rc_family).row(0).performClick()
        // ifEmpty turns an empty stored value into null, so this passes only when family_id has
        // been cleared to an empty string.
        assertNull(SpUtil.getInstance().getStringValue("family_id").ifEmpty { null })
        // The user's own home has no devices, so the grid falls to zero rows.
        waitUntil("the user's own home") { again.list(R.id.rc_home).count() == 0 }
    }

    @Test
    fun familyManagementAddsAndEditsFamilies() {
        // All three accounts are signed in so the second and third exist for later use; only the
        // first account's token is kept.
        signIn()
        signIn("13800000002")
        signIn("13800000003")
        val mainCtl = main()
        val home = mainCtl.get()
        home.click(R.id.tv_home)
        home.click(R.id.tv_guanli)
        // Robolectric records the started HomeManageActivity but does not build it. The test
        // therefore pauses and stops the main screen by hand, as happens when it is covered, and
        // builds the management screen from the started intent.
        mainCtl.pause().stop()
        val manageCtl = Robolectric.buildActivity(HomeManageActivity::class.java, nextStarted()).setup()
        val manage = manageCtl.get()
        val families = manage.list(R.id.rc_family)

        /** The edit screen [open] opens, showing [was], saved with a new title and account. */
        fun edit(open: () -> Unit, was: String, title: String, account: String) {
            open()
            // The management screen is stopped while the edit screen is in front, so the restart
            // below follows the same lifecycle as returning to it.
            manageCtl.pause().stop()
            val edit = follow()
            // Typing waits until the title field holds was, which is empty for a new family and
            // the saved title for an edit.
            waitUntil("the family's details") { edit.findViewById<EditText>(R.id.ed_title).text.toString() == was }
            edit.type(R.id.ed_title, title)
            edit.type(R.id.ed_account, account)
            edit.click(R.id.tv_add)
            // Saving finishes the edit screen. The restarted management list must then hold
            // exactly one family with the new title, so an edit replaces the family rather than
            // adding another.
            waitUntil("the family saved") { edit.isFinishing }
            manageCtl.restart().resume()
            waitUntil("the list with $title") { families.count() == 1 && families.text(0, R.id.tv_title) == title }
            // endsWith lets the account follow other text in the row.
            assertTrue(families.text(0, R.id.tv_account).endsWith(account))
        }
        // The first call adds a family from the empty form. The second opens that family's row and
        // changes both its title and account, which leaves one row.
        edit({ manage.click(R.id.tv_add_home) }, "", "Mum", "13800000002")
        edit({ families.row(0).performClick() }, "Mum", "Dad", "13800000003")

        // Back on the home tab, its family list is loaded again.
        manage.finish()
        // The home's family list must reload after the resume before tv_home opens it to show the
        // edited title.
        mainCtl.restart().resume()
        waitUntil("the home's families") { home.list(R.id.rc_family).count() == 1 }
        home.click(R.id.tv_home)
        assertEquals("Dad", home.list(R.id.rc_family).text(0, R.id.tv_jia))
    }

    @Test
    fun newsListsTheNews() {
        signIn()
        val home = main().get()
        // The news icon opens NewsActivity, whose list is expected to fill with three rows.
        home.click(R.id.img_news)
        val news = follow() as NewsActivity
        val rows = news.list(R.id.rc)
        waitUntil("the news") { rows.count() == 3 }
        assertEquals("App 新版本发布", rows.text(0, R.id.tv_title))
    }

    @Test
    fun scanOpensTheCaptureScreenAfterTheCameraPermission() {
        signIn()
        val home = main().get()
        // img_add opens a menu; its scan entry starts the permission flow.
        home.click(R.id.img_add)
        home.click(R.id.tv_scan)
        /** The user's answer on the system's permission screen: all, or all but the camera. */
        fun ask(grant: Boolean) {
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The dialog's positive button leads to the system permission request, which
            // Robolectric records as a started activity instead of showing.
            idle()
            val screen = nextStarted()
            val names = screen.getStringArrayExtra(PERMISSIONS)!!
            assertTrue(Manifest.permission.CAMERA in names)
            // With grant false, every name except CAMERA is granted, so the camera is the only
            // permission refused.
            val given = names.filter { grant || it != Manifest.permission.CAMERA }
            shadowOf(app).grantPermissions(*given.toTypedArray())
            // The grants are applied to the shadow application so later checks agree. The result
            // then reaches the home activity in the extras the platform uses.
            shadowOf(home).receiveResult(screen, Activity.RESULT_OK, Intent().putExtra(PERMISSIONS, names)
                .putExtra(GRANTS, IntArray(names.size) { if (names[it] in given) 0 else -1 }))
            idle()
        }
        // A refused camera ends with the permission toast and no activity started.
        ask(false)
        waitForToast(home.getString(R.string.permisson_tip))
        assertNull(shadowOf(app).nextStartedActivity)
        // Tapping scan again asks again; with every permission granted, the capture screen starts.
        home.click(R.id.tv_scan)
        ask(true)
        val scan = nextStarted()
        assertEquals(ScanActivity::class.java.name, scan.component!!.className)
        // SCAN_FORMATS is a comma-separated list, and it must include QR_CODE.
        assertTrue("QR_CODE" in scan.getStringExtra("SCAN_FORMATS")!!.split(","))
    }

    @Test
    fun tabsAndBack() {
        signIn()
        val main = main().get()
        val frags = main.supportFragmentManager
        // The second and fourth buttons swap the visible fragment. The third opens the shop page
        // in a browser through ACTION_VIEW instead of showing a fragment.
        main.click(R.id.home_rb2)
        assertTrue(frags.fragments.single { it.isVisible } is Fragment2)
        main.click(R.id.home_rb3)
        val shop = nextStarted()
        assertEquals(Intent.ACTION_VIEW, shop.action)
        assertEquals("http://m.shop.example", shop.dataString)
        main.click(R.id.home_rb4)
        assertTrue(frags.fragments.single { it.isVisible } is Fragment4)
        main.click(R.id.home_rb1)
        assertTrue(frags.fragments.single { it.isVisible } is Fragment1)
        // Back on the home tab moves the task to the back and leaves MainActivity running.
        main.onBackPressed()
        assertTrue(shadowOf(main).isTaskMovedToBack)
        assertFalse(main.isFinishing)
    }

    /** A stand-in AT20 bound to a signed-in user and in range, with what connecting to it needs. */
    private fun headsetInRange(): StandInHeadset {
        val me = signIn()
        // Binds the headset's address to the default user, so it appears in the grid.
        api("deviceadd", "device_sn" to "AA:BB:CC:00:00:01", "device_name" to "AT20", token = me)
        // The location and newer Bluetooth permissions and the BLE feature flag are set in
        // advance, so no permission request or feature check blocks connecting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // The headset is added to StandInAir before this returns, so it is in range when
        // MainActivity starts.
        return StandInHeadset("AT20", "AA:BB:CC:00:00:01").also { StandInAir.add(it) }
    }

    /** Takes [headset] out of range with GPS on, and waits until its device row has a location. */
    private fun lose(headset: StandInHeadset): () -> JSONObject {
        // GPS is enabled so the app can take a location fix when the headset is lost.
        val gps = app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        shadowOf(gps).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        StandInAir.remove(headset)
        // Reads the default user's device row afresh on each call, so the returned function always
        // gives the latest lat and lon. first throws if the row is missing.
        val row = { ApiServer.rows("user_device").first { it.getString("device_sn") == "AA:BB:CC:00:00:01" } }
        // Feeds a fix at these coordinates and waits until the row has a latitude.
        gpsFix(31.2304, 121.4737) { row().getString("lat").isNotEmpty() }
        return row
    }

    @Test
    fun headsetsConnectWhenBluetoothIsOnAndReportWhereTheyWereLost() {
        val headset = headsetInRange()
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        // Bluetooth starts off, so the headset must stay disconnected while the grid loads.
        adapter.setEnabled(false)
        val home = main().get()
        val grid = home.list(R.id.rc_home)
        waitUntil("the grid") { grid.count() == 1 }
        assertFalse(headset.isConnected)

        // Connection is expected only after Bluetooth comes on and the state change is announced
        // by broadcast.
        adapter.setEnabled(true)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        // Connected means two things here: the headset sees a connection, and DeviceManager holds
        // a device for its address.
        waitUntil("the headset connected") { headset.isConnected && DeviceManager.getInstance().get("AA:BB:CC:00:00:01") != null }
        // v_botton on the row turns visible once the grid reflects the connection.
        waitUntil("the grid showing it connected") { grid.row(0).findViewById<View>(R.id.v_botton).visibility == View.VISIBLE }

        val row = lose(headset)
        // Once out of range, the headset is dropped from DeviceManager, and its row records the
        // fix to within 0.01 degrees.
        assertNull(DeviceManager.getInstance().get("AA:BB:CC:00:00:01"))
        assertEquals(31.23, row().getString("lat").toDouble(), 0.01)
        assertEquals(121.47, row().getString("lon").toDouble(), 0.01)
    }

    @Test
    fun aHeadsetLostAfterTheHomeScreenClosedIsStillReported() {
        // Bluetooth is on from the start, so the test expects a connection without any state
        // broadcast.
        val headset = headsetInRange()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val home = main()
        waitUntil("the headset connected") { headset.isConnected && DeviceManager.getInstance().get("AA:BB:CC:00:00:01") != null }
        // The home screen is fully destroyed before the loss. lose still waits for the row's
        // location, so reporting must not depend on that screen.
        home.pause().stop().destroy()

        lose(headset)
    }

    @Test
    fun repliesAfterTheHomeScreenClosedAreDropped() {
        signIn()
        // The server holds its replies (banner, families) until the screen has gone.
        synchronized(ApiServer::class.java) { main().pause().stop().destroy() }
        // No assertion follows: the test fails only if something throws while the held replies are
        // delivered.
        settle()
        // The same for the devices' reply to a pull.
        val home = main()
        // Waiting for the first replies ensures that only the pull's device reply is held below.
        waitUntil("the empty home") { home.get().list(R.id.rc_home).visibility == View.GONE }
        settle()
        synchronized(ApiServer::class.java) {
            // The pull and the destroy both happen under the monitor, so the refresh's reply
            // reaches an activity that is already destroyed.
            pull(home.get().findViewById(R.id.swiperefreshlayout))
            home.pause().stop().destroy()
        }
        settle()
    }
}
