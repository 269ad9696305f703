/*
 * Base class for the me-tab tests. Before each test it signs a test account in through ApiServer,
 * stores the returned token and sets isFirst. Helpers create server-side devices and addresses
 * through api and return their ids, and walk a view tree to collect views or texts. They also
 * drive the latest dialog: confirm taps an alert's positive button, and choose sets a NumberPicker
 * wheel and taps a labelled button. Both idle afterwards so the click's effects have run.
 */
package com.ct.bluetooth.activitys.me

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ct.bluetooth.AppTest
import com.ct.bluetooth.utils.SpUtil
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.api.ApiServer

/** The me tab's tests: a signed-in user, set-up through the API stand-in's own endpoints. */
abstract class MeTest : AppTest() {

    /**
     * Public, so a test can sign in again after logging out, as MyInfoActivityTest does.
     */
    @Before
    fun signIn() {
        SpUtil.getInstance().setStringValue(SpUtil.TOKEN, ApiServer.signIn("13800000001", "abc12345"))
        SpUtil.getInstance().setBooleanValue("isFirst", true)
    }

    fun app() = RuntimeEnvironment.getApplication()

    /**
     * Tests that add a second device pass a different MAC.
     */
    fun device(name: String, mac: String = "AA:BB:CC:00:00:01"): String =
        api("deviceadd", "device_sn" to mac, "device_name" to name).getString("id")

    fun address(name: String): String = api("addressadd", "name" to name, "phone" to "13900000000",
        "province" to "广东省", "city" to "深圳市", "area" to "南山区", "address" to "科技路 1 号").getString("id")

    /**
     * Counts adapter items, not laid-out rows, and gives 0 while no adapter is attached.
     */
    fun Activity.rows(list: Int) = findViewById<RecyclerView>(list).adapter?.itemCount ?: 0

    /**
     * Pre-order, depth first: the view itself, then each child's subtree in child order; a
     * non-group yields only itself.
     */
    fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()!!

    /** Taps the latest alert's positive button. */
    fun confirm() {
        // Both AlertDialog classes are handled; any other dialog fails the test with the dialog in
        // the message.
        when (val d = dialog()) {
            is androidx.appcompat.app.AlertDialog -> d.getButton(DialogInterface.BUTTON_POSITIVE)
            is android.app.AlertDialog -> d.getButton(DialogInterface.BUTTON_POSITIVE)
            else -> error("no alert: $d")
        }.performClick()
        idle()
    }

    /** In the shown picker: turns wheel [wheel] (0, 1, 2) to [value] and taps [ok]. */
    fun choose(ok: String, wheel: Int, value: Int) {
        val root = dialog().window!!.decorView
        // Wheels are indexed in the order the depth-first walk meets them.
        views(root).filterIsInstance<NumberPicker>()[wheel].value = value
        // The button is matched by exact text among all views in the dialog, so ok must equal its
        // label.
        views(root).first { it is TextView && it.text == ok }.performClick()
        idle()
    }
}
