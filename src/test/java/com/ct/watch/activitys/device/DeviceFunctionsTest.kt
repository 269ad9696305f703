/*
 * Covers the device tab's pages: alarms, cards, quick contacts and message push, plus the alarm
 * cap. Each test opens a page from the device tab and works its lists and dialogs. It then checks
 * what reached the watch and what was kept under per-watch SpUtil keys. Pages started for a result
 * are run by `child`, which starts the page, lets the test act on it, and feeds its result back.
 * Phone contacts come from a local content provider registered for the contacts authority. Calls,
 * SMS and app notifications are sent as broadcasts or posted straight to NotificationService.
 */
package com.ct.watch.activitys.device

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.content.ComponentName
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.telephony.TelephonyManager
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.EditText
import android.widget.CheckBox
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.crrepa.ble.conn.bean.CRPAlarmInfo
import com.ct.bluetooth.R
import com.ct.bluetooth.utils.SpUtil
import com.ct.watch.WatchTest
import com.ct.watch.reciver.SmsReceiver
import com.ct.watch.services.NotificationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.api.ApiServer

class DeviceFunctionsTest : WatchTest() {

    /** The watch screen's device tab, then its row [row]. */
    private fun open(row: Int): Activity {
        // Each call builds a fresh watch screen and switches to the device tab before tapping.
        val screen = watchScreen()
        screen.click(R.id.home_rb1)
        screen.click(row)
        return follow()
    }

    /** The screen [screen] started for a result, started; its result then goes back to [screen]. */
    private fun <T : Activity> Activity.child(cls: Class<T>, done: (T) -> Unit) {
        // This must be the intent the parent just started for a result, because it is replayed to
        // the parent below.
        val intent = nextStarted()
        val child = start(cls, intent)
        // [done] must leave the child's result set (by saving or going back) before the result is
        // read on the next line.
        done(child)
        val result = shadowOf(child)
        // Hands the child's result code and data to the parent's onActivityResult, as Android
        // would when the child closes.
        shadowOf(this).receiveResult(intent, result.resultCode, result.resultIntent)
        idle()
    }

    private fun Activity.list(id: Int = R.id.mRecyclerView) = findViewById<RecyclerView>(id)

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun alarms() {
        val alarms = open(R.id.ll_alarm)
        alarms.click(R.id.btn_add)
        alarms.child(AddAlarmActivity::class.java) { edit ->
            edit.findViewById<TimePicker>(R.id.mTimePicker).apply { currentHour = 7; currentMinute = 15 }
            edit.click(R.id.btn_save)
            // Saving with no day chosen is refused with a toast, so the second save is the one
            // that counts.
            assertEquals(edit.getString(R.string.choose_day), ShadowToast.getTextOfLatestToast())
            edit.click(R.id.ll_1)
            edit.click(R.id.ll_3)
            edit.click(R.id.btn_save)
        }
        // The new alarm is stored on the watch under id 0.
        val alarm = watch.alarms[0]!!
        // The expected mask 10 equals bit 1 plus bit 3 (2 + 8), matching the ll_1 and ll_3 rows
        // tapped.
        assertEquals(listOf(7, 15, 10, true), listOf(alarm.hour, alarm.minute, alarm.repeatMode, alarm.isEnable))
        val row = alarms.list().row(0)
        assertEquals("7:15", row.findViewById<TextView>(R.id.tv_alarm_time).text)
        assertEquals("Mon，Wed", row.findViewById<TextView>(R.id.tv_day).text)

        // Toggling the switch alone must update the watch without opening the editor.
        row.findViewById<CheckBox>(R.id.cb_alarm).performClick()
        idle()
        assertFalse(watch.alarms[0]!!.isEnable)

        row.performClick()
        alarms.child(AddAlarmActivity::class.java) { edit ->
            assertTrue(edit.findViewById<CheckBox>(R.id.cb_3).isChecked)
            edit.findViewById<TimePicker>(R.id.mTimePicker).currentHour = 8
            edit.click(R.id.ll_6)
            edit.click(R.id.btn_save)
        }
        // single() proves that editing replaced the alarm rather than adding a second one.
        val edited = watch.alarms.values.single()
        // 74 is the earlier mask 10 plus bit 6 (64) from ll_6; the minute 15 carries over
        // unchanged.
        assertEquals(listOf(8, 15, 74, true), listOf(edited.hour, edited.minute, edited.repeatMode, edited.isEnable))

        alarms.list().row(0).performLongClick()
        confirm()
        assertTrue(watch.alarms.isEmpty())
        // Deleting the last alarm must show the empty-state image.
        assertEquals(View.VISIBLE, alarms.findViewById<View>(R.id.iv_empty).visibility)
    }

    @Test
    fun cards() {
        val cards = open(R.id.ll_card)
        cards.click(R.id.btn_upload)
        cards.child(EditCardActivity::class.java) { edit ->
            assertEquals(edit.getString(R.string.my_card), edit.findViewById<TextView>(R.id.tv_id_card).text)
            edit.click(R.id.ll_id_card)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.et_id_card).setText("Bus card")
            dialog.findViewById<View>(R.id.btn_sure).performClick()
            idle()
            // A title alone sends nothing to the watch; the card goes over only once the QR image
            // is chosen.
            assertTrue(watch.cards.isEmpty())
            edit.click(R.id.ll_qrcode)
            pickWithPictureSelector(png("qr.png"))
            // The image is uploaded first and the card sent afterwards, so this waits for it.
            waitUntil("the card on the watch") { watch.cards[0] != null }
            assertEquals("Bus card", watch.cards[0]!!.title)
            // The card's url on the watch is the one the server returned for the single upload.
            assertEquals(ApiServer.rows("upload").single().getString("url"), watch.cards[0]!!.url)
            edit.onBackPressed()
        }
        assertEquals("Bus card", cards.list().row(0).findViewById<TextView>(R.id.tv_name).text)

        cards.list().row(0).performLongClick()
        confirm()
        assertTrue(watch.cards.isEmpty())
        assertEquals(View.VISIBLE, cards.findViewById<View>(R.id.ll_empty).visibility)
    }

    /** The phone's contacts, as the picker's data rows content://com.android.contacts/data/<n>. */
    class PhoneContacts : ContentProvider() {
        /**
         * Each query's last URI segment indexes this list, so data/0 is Ann and data/1 is Bob.
         */
        private val people = listOf("Ann" to "138 0000 1111", "Bob" to "139 0000 2222")
        override fun onCreate() = true
        /**
         * Returns one row in the caller's projection: the Phone.NUMBER column gets the number, and
         * every other column gets the name.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply {
                val (name, number) = people[uri.lastPathSegment!!.toInt()]
                // The projection is assumed non-null here; a query without one would throw.
                addRow(projection!!.map { if (it == Phone.NUMBER) number else name })
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun quickContacts() {
        // The watch accepts two contacts, so the third add below must be refused.
        watch.contactLimit = 2
        Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        val contacts = open(R.id.ll_contact)
        for (person in 0..1) {
            contacts.click(R.id.btn_add)
            val pick = nextStarted()
            assertEquals(Phone.CONTENT_TYPE, pick.type)
            // Answers the picker as Android would, with a data URI that PhoneContacts resolves by
            // its last segment.
            shadowOf(contacts).receiveResult(pick, Activity.RESULT_OK,
                Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "$person")))
            idle()
        }
        // Spaces in the phone's numbers are gone on the watch ("138 0000 1111" becomes
        // "13800001111"), and the contacts occupy slots 0 and 1.
        assertEquals(mapOf(0 to "Ann 13800001111", 1 to "Bob 13900002222"), watch.contacts.mapValues { "${it.value.name} ${it.value.number}" })
        assertEquals("Bob", contacts.list().row(1).findViewById<TextView>(R.id.tv_name).text)
        contacts.click(R.id.btn_add)
        waitForToast("You can add up to 2 contacts")

        contacts.list().row(0).performLongClick()
        confirm()
        assertEquals(listOf("Bob"), watch.contacts.values.map { it.name })
        // The kept list is stored under "quickContact_<mac>"; after the delete, only Bob remains,
        // marked uploaded.
        val kept = JSON.parseArray(SpUtil.getInstance().getStringValue("quickContact_$mac"), QuickContactActivity.ContactInfo::class.java)
        assertEquals(listOf("Bob" to true), kept.map { it.name to it.isUpload })
    }

    @Test
    fun pushToTheWatch() {
        val push = open(R.id.ll_push) as PushActivity
        val app = push.application
        push.click(R.id.ll_phone)
        // Tapping phone asks for permissions, which are answered here; the SMS permissions are
        // instead granted up front, so message turns on at once.
        push.answerPermissions()
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS)
        push.click(R.id.ll_message)
        push.click(R.id.ll_qq)
        // With no notification listener enabled, QQ shows this prompt and stays off (false in the
        // config below).
        assertEquals(push.getString(R.string.need_open_notification),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        ShadowDialog.getLatestDialog().dismiss()
        // Registers NotificationService as an enabled listener, so the WeChat tap afterwards
        // succeeds.
        Settings.Secure.putString(push.contentResolver, "enabled_notification_listeners",
            ComponentName(push, NotificationService::class.java).flattenToString())
        push.click(R.id.ll_wechat)
        // The config is saved as JSON under "push_config_<mac>".
        val config = JSON.parseObject(SpUtil.getInstance().getStringValue("push_config_$mac"), PushActivity.PushConfig::class.java)
        // The order is phone, sms, qq, wechat, other: only qq and other are off.
        assertEquals(listOf(true, true, false, true, false), with(config) { listOf(phone, sms, qq, wechat, other) })

        // Android sends the ringing state once without the number, once with it
        val ringing = Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
        // A copy is sent first, because the next line's putExtra changes ringing itself.
        app.sendBroadcast(Intent(ringing))
        app.sendBroadcast(ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800001111"))
        // an SMS-DELIVER from 5550100 saying "Hi"
        val pdu = "00040781550501F000009930925161958002C834".chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        app.sendBroadcast(Intent(SmsReceiver.SMS_RECEIVED_ACTION).putExtra("pdus", arrayOf<Any>(pdu)))
        // The listener is built directly, and each posted notification uses its package as both
        // name and text.
        val listener = Robolectric.buildService(NotificationService::class.java).create().get()
        for (pkg in listOf(NotificationService.WECHAT, NotificationService.QQ, "com.example.mail")) {
            val notification = Notification.Builder(app, "c").setContentTitle("Ann").setContentText(pkg).build()
            listener.onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0L))
        }
        idle()
        // Only three messages arrive. The number-less ring sends nothing. QQ and the mail app send
        // nothing because they are switched off. Types 0, 1 and 2 are call, SMS and WeChat.
        assertEquals(listOf("0 13800001111", "1 5550100:Hi", "2 Ann:com.tencent.mm"), watch.messages.map { "${it.type} ${it.message}" })
    }

    @Test
    fun atMostEightAlarms() {
        // Eight alarms fill ids 0 to 7 before the page opens.
        for (id in 0 until 8) watch.alarms[id] = CRPAlarmInfo().apply { this.id = id; hour = 6; repeatMode = 127 }
        val alarms = open(R.id.ll_alarm)
        waitUntil("eight alarms") { alarms.list().adapter?.itemCount == 8 }
        alarms.click(R.id.btn_add)
        waitForToast(alarms.getString(R.string.alarm_max_add))
        // When the cap is hit, no editor may be started; the toast is the only response.
        assertEquals(null, shadowOf(alarms).nextStartedActivity)
    }
}
