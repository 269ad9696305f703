/*
 * Base class for watch tests. Before each test it signs the default account in, grants the
 * Bluetooth and location permissions, turns Bluetooth on and puts a watch at mac in range.
 * runServices starts every service the app asked for. watchScreen opens WatchActivity for that
 * watch and waits for it to connect.
 */
package com.ct.watch

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.AppTest
import com.ct.bluetooth.application.myApplication
import com.ct.bluetooth.bean.HomeBean
import com.ct.bluetooth.utils.SpUtil
import com.ct.watch.activitys.WatchActivity
import com.ct.watch.services.WatchService
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.api.ApiServer
import standin.watch.StandInWatch
import standin.watch.WatchAir
import java.time.Duration

/** A signed-in user who agreed to the terms, Bluetooth on, and a stand-in watch in range. */
abstract class WatchTest : AppTest() {
    val mac = "C0:11:22:33:44:55"
    lateinit var watch: StandInWatch

    @Before
    fun watchInRange() {
        val app = RuntimeEnvironment.getApplication()
        // The token and isFirst are stored before initApp runs, so the app starts with them in
        // place.
        SpUtil.getInstance().setStringValue(SpUtil.TOKEN, ApiServer.signIn("13800000001", "abc12345"))
        SpUtil.getInstance().setBooleanValue("isFirst", true)
        (app as myApplication).initApp()
        // Grants location plus the older BLUETOOTH and BLUETOOTH_ADMIN permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        watch = StandInWatch("AWEI Watch", mac)
        WatchAir.add(watch)
    }

    /** Runs the services the app started, as Android would. */
    fun runServices() {
        // Drains the queue of started services, building a WatchService for each intent whatever
        // its target, until none is left.
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: break
            // startCommand(0, 1) passes flags 0 and start id 1.
            Robolectric.buildService(WatchService::class.java, intent).create().startCommand(0, 1)
        }
        idle()
    }

    /** The watch screen for the bound watch, connected. */
    fun watchScreen(): WatchActivity {
        val homeBean = HomeBean()
        // device_sn carries the watch's address followed by a suffix after ::.
        homeBean.device_sn = "$mac::26"
        homeBean.device_name = watch.name
        val screen = start(WatchActivity::class.java,
            Intent().putExtra("homeBean", JSONObject.toJSONString(homeBean)))
        // Services started by the screen run before the wait for the connection.
        runServices()
        waitUntil("the watch to connect") { watch.isConnected }
        return screen
    }

    /** Lets a RecyclerView lay out its rows, then taps row [position]. */
    fun RecyclerView.tap(position: Int) {
        // A second of main-looper time lets the list lay out its rows before the tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        row(position).performClick()
        idle()
    }
}
