package com.ct.bluetooth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Bundle
import android.os.SystemClock
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.activitys.MainActivity
import com.ct.bluetooth.application.myApplication
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import com.ct.watch.utils.DeviceConnectManager
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import java.time.Duration
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.api.ApiServer
import standin.watch.WatchAir
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Base of the job tests: the API stand-in started and reset, the app's singletons forgotten, and
 * helpers to drive screens the way a user does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun resetApp() {
        ApiServer.start()
        ApiServer.reset()
        // Each test has a new Application: singletons holding the last one's context go.
        SpUtil::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        ToastUtil::class.java.getDeclaredField("sLastString").apply { isAccessible = true }.set(ToastUtil, null)
        myApplication.api = null
        // PictureSelector keeps its last open time (fake clock) across tests.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        myApplication::class.java.getDeclaredField("bleClient").apply { isAccessible = true }.set(null, null)
        DeviceConnectManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        WatchAir.clear()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds; the API stand-in answers on other threads. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.nanoTime() + 15_000_000_000L
        while (true) {
            idle()
            if (done()) return
            if (System.nanoTime() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Runs the main looper until every request sent has had its reply handed to the app. */
    fun settle() {
        val calls = OkGo.getInstance().okHttpClient.dispatcher()
        waitUntil("the replies") { calls.runningCallsCount() + calls.queuedCallsCount() == 0 }
        idle()
    }

    /** Opens the main screen's [tab] and closes the screen while the server holds the tab's replies. */
    fun tabClosedBeforeItsReplies(tab: Int) {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        synchronized(ApiServer::class.java) {
            main.get().click(tab)
            main.pause().stop().destroy()
        }
        settle()
    }

    /**
     * Android's GPS receiver gives a fix at [lat], [lon] (satellites in view, an altitude) once AMap's
     * client has asked for one, until [done]. AMap takes it on its own thread and gives up on its
     * cell and Wi-Fi path a little later on the fake clock, so that clock goes in small steps.
     */
    fun gpsFix(lat: Double, lon: Double, done: () -> Boolean) {
        val app = RuntimeEnvironment.getApplication()
        val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        waitUntil("AMap to ask for a receiver's fix") { gps.getLocationRequests(GPS_PROVIDER).isNotEmpty() }
        waitUntil("AMap to take the fix") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            gps.simulateLocation(Location(GPS_PROVIDER).apply {
                latitude = lat; longitude = lon; altitude = 12.0; accuracy = 5f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                extras = Bundle().apply { putInt("satellites", 7) }
            })
            done()
        }
    }

    fun png(name: String): File = File(RuntimeEnvironment.getApplication().filesDir, name).apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * PictureSelector's picker opens; the user picks [file] and the picker answers as its result
     * dispatch does (the config's listener, then it closes). Its MediaStore grid is not driven.
     */
    fun pickWithPictureSelector(file: File) {
        val picker = start(PictureSelectorSupporterActivity::class.java, opened(PictureSelectorSupporterActivity::class.java))
        assertEquals(1, picker.supportFragmentManager.fragments.size)
        SelectorProviders.getInstance().selectorConfig.onResultCallListener
            .onResult(arrayListOf(LocalMedia.generateLocalMedia(RuntimeEnvironment.getApplication(), file.path)))
        picker.finish()
        idle()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** The app's start: the manifest's launcher activity. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
    }

    /** Waits for the next screen the app starts and returns its intent. */
    fun nextStarted(): Intent {
        var intent: Intent? = null
        waitUntil("a screen to start") {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        return intent!!
    }

    /** The next screen the app starts, which must be [cls]. */
    fun opened(cls: Class<*>): Intent = nextStarted().also { assertEquals(cls.name, it.component!!.className) }

    /** Starts the next screen the app asked for, as Android would: only one the manifest declares. */
    fun follow(): Activity {
        val intent = nextStarted()
        assertNotNull("${intent.component} is not in the manifest", RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0))
        return start(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
    }

    /** The login screen's link [linkId] followed, from the app's start (its first-run consent given). */
    fun fromLogin(linkId: Int): Activity {
        SpUtil.getInstance().setBooleanValue("isFirst", true)
        launch().click(linkId)
        return follow()
    }

    fun waitForToast(text: String) = waitUntil("toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * The user answers this screen's last permission request: all allowed, or all denied. The
     * request's own screen is dropped from the started ones.
     */
    fun Activity.answerPermissions(grant: Boolean = true) {
        val asked = shadowOf(this).lastRequestedPermission
        shadowOf(application).clearNextStartedActivities()
        if (grant) shadowOf(application).grantPermissions(*asked.requestedPermissions)
        onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        idle()
    }

    /** A user's tap, a moment after the last one. */
    fun Activity.click(id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        findViewById<View>(id).performClick()
        idle()
    }

    fun token(): String = SpUtil.getInstance().getStringValue(SpUtil.TOKEN)

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Row [i] of this list once it holds it, laid out as on a 1080-pixel-wide screen. */
    fun RecyclerView.row(i: Int): View {
        waitUntil("row $i") { (adapter?.itemCount ?: 0) > i }
        return laidOut(i)
    }

    private fun RecyclerView.laidOut(i: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 10000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Row [position] of list [list] on this screen. */
    fun Activity.row(list: Int, position: Int): View = findViewById<RecyclerView>(list).row(position)

    /** Taps child [id] (or the whole row) of row [position] in [list]. */
    fun Activity.tapRow(list: Int, position: Int, id: Int? = null) {
        val row = row(list, position)
        (if (id == null) row else row.findViewById<View>(id)).performClick()
        idle()
    }

    /** The text of view [id] in each row this list holds now (no reply is taken in between). */
    fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { laidOut(it).findViewById<TextView>(id).text.toString() }

    /** Calls the API stand-in's endpoint [name] as the holder of [token] (set-up only) and returns its data. */
    fun api(name: String, vararg fields: Pair<String, Any>, token: String = token()): JSONObject {
        val c = URL(System.getProperty("api.base") + "/api/Index/" + name).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("token", token)
        c.outputStream.use { it.write(JSON.toJSONString(mapOf(*fields)).toByteArray()) }
        val reply = JSON.parseObject(c.inputStream.use { String(it.readBytes()) })
        assertEquals(reply.getString("msg"), 1, reply.getIntValue("code"))
        return reply.getJSONObject("data") ?: JSONObject()
    }
}
