package com.ct.bluetooth.activitys.device.model

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.clj.fastble.BleManager
import com.clj.fastble.utils.HexUtil
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.MainActivity
import com.ct.bluetooth.activitys.device.model.eq.EqModelActivity
import com.ct.bluetooth.activitys.device.model.eq.customeq.CustomEqActivity
import com.ct.bluetooth.utils.DeviceManager
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.widget.seekbar.VerticalRangeSeekBar
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class EqModelActivityTest : HeadsetTest() {

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * Walks every adapter position and keeps the names drawn in the highlight colour. An empty
     * result means no row in that list is highlighted.
     */
    private fun RecyclerView.selected(): List<String> = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.tv_name) }
        .filter { it.currentTextColor == 0xFF3492FE.toInt() }.map { it.text.toString() }

    private fun openEq(): EqModelActivity = screen(EqModelActivity::class.java).also { eq ->
        waitUntil("the headset's EQ") { eq.list(R.id.mRecyclerView).adapter != null }
    }

    @Test
    fun headsetPresetIsShownAndAChosenPresetIsSentAndRemembered() {
        headset.eqPreset = 3
        val eq = openEq()
        // Opening the screen queries the headset, so "ba30" must be among the commands it
        // recorded.
        assertTrue("ba30" in headset.received)
        // With preset 3 on the headset, the theater row is the only one highlighted.
        assertEquals(listOf(eq.getString(R.string.theater)), eq.list(R.id.mRecyclerView).selected())

        eq.list(R.id.mRecyclerView).row(5).performClick()
        waitUntil("the headset's EQ to follow") { headset.eqPreset == 5 }
        // After row 5 is chosen, the first 16 bytes (32 hex digits) of the bands the headset
        // stored are compared.
        assertEquals("20003c00030002003e005a0002000200", HexUtil.formatHexString(headset.eqBands).take(32))
        assertEquals(listOf(eq.getString(R.string.clear_voice)), eq.list(R.id.mRecyclerView).selected())

        headset.eqPreset = 0
        // The headset now reports preset 0, yet a freshly opened screen still highlights clear
        // voice. The choice made in the app is what gets shown.
        assertEquals(listOf(eq.getString(R.string.clear_voice)), openEq().list(R.id.mRecyclerView).selected())
    }

    @Test
    fun bluetoothOffReturnsToMain() {
        val eq = openEq()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        eq.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        // Switching the adapter off and broadcasting STATE_OFF makes the open EQ screen start
        // MainActivity.
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }

    private fun VerticalRangeSeekBar.drag(step: Int) {
        // Maps step 0 to the bottom edge and step 24 to the top. With a height of 240, step 17
        // gives y = 240 × (1 − 17/24) = 70. The asserts below show step 17 reading "+5" and step 0
        // reading "-12", so the label is the step minus 12.
        val y = height * (1 - step / 24f)
        // A down and an up at the same point set the bar; no move events are sent.
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width / 2f, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width / 2f, y, 0))
    }

    @Test
    fun customCurveIsSavedListedAppliedAndDeleted() {
        val eq = openEq()
        eq.click(R.id.ll_addCustom)
        val request = nextStarted()
        val custom = start(CustomEqActivity::class.java, request)
        // The ten bars and labels are found by built names (vrsb_1 to vrsb_10, tv_value_1 to
        // tv_value_10) through getIdentifier, so no R.id field is named for each.
        fun id(name: String) = custom.resources.getIdentifier(name, "id", custom.packageName)
        val bars = (1..10).map { custom.findViewById<VerticalRangeSeekBar>(id("vrsb_$it")) }
        val labels = (1..10).map { custom.findViewById<TextView>(id("tv_value_$it")) }
        // Reads the y of the first ten entries of the chart's first data set as whole numbers, so
        // the drawn curve can be compared with the bars.
        fun curve() = custom.findViewById<LineChart>(R.id.chart).data.getDataSetByIndex(0).let { set -> (0 until 10).map { set.getEntryForIndex(it).y.toInt() } }

        bars[0].drag(17)
        bars[9].drag(0)
        assertEquals(listOf("+5", "0", "0", "0", "0", "0", "0", "0", "0", "-12"), labels.map { it.text.toString() })
        assertEquals(listOf(5, 0, 0, 0, 0, 0, 0, 0, 0, -12), curve())
        // Reset puts every bar, label and chart point back to 0.
        custom.click(R.id.btn_reset)
        assertEquals(List(10) { 0 }, curve())
        assertTrue(labels.all { it.text == "0" })

        bars[0].drag(24)
        custom.click(R.id.btn_save)
        waitForToast(custom.getString(R.string.custom_effect))
        // Saving without a name only shows the custom_effect toast, and the editor stays open.
        assertFalse(custom.isFinishing)
        custom.type(R.id.et_name, "Mine")
        custom.click(R.id.btn_save)
        assertTrue(custom.isFinishing)
        // The quoted name inside the stored JSON shows the entry was written.
        assertTrue("\"Mine\"" in SpUtil.getInstance().getStringValue("custom_eq_list_data_temp"))

        custom.returnTo(eq, request)
        val mine = eq.list(R.id.rv_custome).row(0)
        assertEquals("Mine", mine.findViewById<TextView>(R.id.tv_name).text)
        mine.performClick()
        // A custom curve reaches the headset as preset 101, whatever its list position.
        waitUntil("the headset's EQ to follow") { headset.eqPreset == 101 }
        assertEquals("2000f00003000200", HexUtil.formatHexString(headset.eqBands).take(16))
        assertEquals(listOf("Mine"), eq.list(R.id.rv_custome).selected())
        // Choosing a custom curve takes the highlight off every preset row.
        assertEquals(listOf<String>(), eq.list(R.id.mRecyclerView).selected())

        eq.list(R.id.rv_custome).row(0).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The long press asks for confirmation, and the positive button deletes the curve. idle()
        // lets the list and preferences catch up before they are read.
        idle()
        assertEquals(0, eq.list(R.id.rv_custome).adapter!!.itemCount)
        // Deleting the only curve leaves an empty JSON array rather than removing the key.
        assertEquals("[]", SpUtil.getInstance().getStringValue("custom_eq_list_data_temp"))
    }

    @Test
    fun customCurveSavedBeforeTheHeadsetAnsweredIsApplied() {
        // The headset is disconnected before the screen opens, so EqModelActivity starts without a
        // device. connect() then links it again while the screen is open, and the saved curve must
        // still reach the headset.
        BleManager.getInstance().disconnect(DeviceManager.getInstance().get(headset.mac))
        idle()
        val eq = screen(EqModelActivity::class.java)
        connect()
        eq.click(R.id.ll_addCustom)
        val request = nextStarted()
        val custom = start(CustomEqActivity::class.java, request)
        custom.type(R.id.et_name, "Mine")
        custom.click(R.id.btn_save)
        custom.returnTo(eq, request)
        eq.list(R.id.rv_custome).row(0).performClick()
        waitUntil("the headset's EQ to follow") { headset.eqPreset == 101 }
    }
}
