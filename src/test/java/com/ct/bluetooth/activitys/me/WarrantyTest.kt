/*
 * Walks the warranty flow against ApiServer: device list with card states, applying for a card
 * with payment photos, and filing and tracking a claim. Devices and addresses are made through
 * MeTest's API helpers, and cards are approved with ApiServer.approveCard. Each test follows the
 * screens in user order, passing intents between them by hand where a result must come back.
 * Outcomes are checked in the views and in the upload, user_device and guarantee rows.
 */
package com.ct.bluetooth.activitys.me

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.home.ApplyActivity
import com.ct.bluetooth.activitys.home.ApplyCheckActivity
import com.ct.bluetooth.activitys.home.ApplyResultActivity
import com.ct.bluetooth.activitys.home.CardCheckActivity
import com.ct.bluetooth.activitys.home.SelAddressActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.api.ApiServer
import java.time.Duration

class WarrantyTest : MeTest() {

    /**
     * The row's state label as plain text.
     */
    private fun stateOf(list: Activity, position: Int) =
        list.row(R.id.rc_list, position).findViewById<TextView>(R.id.tv_state).text.toString()

    @Test
    fun devicesWithTheirCards() {
        val carded = device("AT20 Pro")
        val other = device("Headset Buds", "AA:BB:CC:00:00:02")
        // Only the first device gets an approved card, so row 0 shows a warranty and row 1
        // not-applied, in creation order.
        ApiServer.approveCard(carded)
        val list = start(ApplyListActivity::class.java)
        waitUntil("the devices") { list.rows(R.id.rc_list) == 2 }
        assertTrue(stateOf(list, 0), stateOf(list, 0).startsWith(list.getString(R.string.warranty) + " "))
        assertEquals(list.getString(R.string.not_applied), stateOf(list, 1))

        // An uncarded row opens ApplyActivity with that device's id; a carded row opens its card
        // screen instead.
        list.tapRow(R.id.rc_list, 1, R.id.btn_apply)
        assertEquals(other, opened(ApplyActivity::class.java).getStringExtra("user_device_id"))
        list.tapRow(R.id.rc_list, 0, R.id.btn_apply)
        val card = follow()
        waitUntil("the card") { card.text(R.id.tv_content).isNotEmpty() }
        // The card text starts with W and the device id zero-padded to eight digits, then the
        // device name: id 7 gives W00000007.
        assertTrue(card.text(R.id.tv_content), card.text(R.id.tv_content).startsWith("质保卡号：W%08d\n设备：AT20".format(carded.toInt())))
        card.click(R.id.tv_apply_check)
        // The card screen passes the device as JSON in the homeBean extra; its id must be the
        // carded device's.
        assertEquals(carded, JSONObject.parseObject(opened(ApplyCheckActivity::class.java).getStringExtra("homeBean")).getString("id"))
    }

    @Test
    fun applyWithPaymentPhotos() {
        val id = device("AT20 Pro")
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val screen = start(ApplyActivity::class.java, Intent(app(), ApplyActivity::class.java).putExtra("user_device_id", id))
        // Submitting without a photo is refused with the add-photo toast.
        screen.click(R.id.tv_subimt_apply)
        waitForToast(screen.getString(R.string.add_photo))

        // Row 0 of rc_add is the add tile; tapping it must open a GET_CONTENT picker.
        screen.tapRow(R.id.rc_add, 0)
        val album = nextStarted()
        assertEquals(Intent.ACTION_GET_CONTENT, album.action)
        val photo = png("a.png")
        val original = photo.readBytes()
        // Two files come back in one ClipData, a.png first, then b.png.
        val picked = ClipData.newRawUri("", Uri.fromFile(photo))
        picked.addItem(ClipData.Item(Uri.fromFile(png("b.png"))))
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, Intent().apply { clipData = picked })
        // Three tiles means both uploads finished: the add tile plus one per photo.
        waitUntil("two uploads") { screen.rows(R.id.rc_add) == 3 }
        // What is sent is a smaller copy: the user's own photo stays as it was.
        assertArrayEquals(original, photo.readBytes())
        // Deleting tile 1, a.png, moves b.png to position 1, so tapping it there must preview
        // b.png.
        screen.tapRow(R.id.rc_add, 1, R.id.iv_del)
        assertEquals(2, screen.rows(R.id.rc_add))
        screen.tapRow(R.id.rc_add, 1, R.id.img_add)
        assertTrue(opened(PrewActivity::class.java).getStringExtra("url")!!.endsWith("b.png"))

        screen.click(R.id.tv_subimt_apply)
        opened(ApplyResultActivity::class.java)
        // The application must set is_examine to 2 and store only b.png's upload URL as
        // apply_image.
        val uploads = ApiServer.rows("upload")
        val applied = ApiServer.rows("user_device").single()
        assertEquals(2, applied.getIntValue("is_examine"))
        assertEquals(uploads.single { it.getString("name").endsWith("b.png") }.getString("url"), applied.getString("apply_image"))
    }

    @Test
    fun paymentPhotoTileOpensTheAlbumOnceAllowed() {
        // No permissions are granted here, so the add tile must request them.
        val screen = start(ApplyActivity::class.java, Intent(app(), ApplyActivity::class.java).putExtra("user_device_id", device("AT20 Pro")))
        /** The user taps the add-photo tile and answers the permission request it makes. */
        fun answer(grant: Boolean) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            screen.tapRow(R.id.rc_add, 0)
            screen.answerPermissions(grant)
        }
        // Denying starts nothing; granting on the second tap opens the album picker.
        answer(false)
        assertNull(shadowOf(app()).nextStartedActivity)
        answer(true)
        assertEquals(Intent.ACTION_GET_CONTENT, nextStarted().action)
    }

    @Test
    fun claimWithPhotoReturnAddressAndLogistics() {
        val id = device("AT20 Pro")
        // The card must be approved before a claim. Home, created first, is what the claim shows
        // until another address is picked.
        ApiServer.approveCard(id)
        address("Home")
        val office = address("Office")
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val list = start(ApplyListActivity::class.java)
        list.tapRow(R.id.rc_list, 0, R.id.btn_apply)
        (follow() as CardCheckActivity).click(R.id.tv_apply_check)
        val claim = follow()
        // Logistics company, receiving centre and mail address come from the server; the logistics
        // name is awaited first.
        waitUntil("the claim's parameters") { claim.text(R.id.tv_logistics) == "顺丰速运" }
        assertEquals("售后服务中心（400-800-1234）", claim.text(R.id.tv_receiving_name))
        assertEquals("Home（13900000000）", claim.text(R.id.tv_mail_name))

        claim.click(R.id.tv_ask)
        // Wheel 0 set to value 1 must select 无法充电.
        choose(claim.getString(R.string.ok), 0, 1)
        assertEquals("无法充电", claim.text(R.id.tv_ask))
        claim.type(R.id.ed_answer, "It stops charging at 50%")
        claim.type(R.id.ed_order_no, "SF1234567890")

        // The first photo is deleted after its upload, so the second pass again waits for two
        // tiles and only broken.png remains.
        for (photo in listOf("blurred.png", "broken.png")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            claim.tapRow(R.id.rc_add, 0)
            pickWithPictureSelector(png(photo))
            waitUntil("the upload") { claim.rows(R.id.rc_add) == 2 }
            if (photo == "blurred.png") claim.tapRow(R.id.rc_add, 1, R.id.iv_del)
        }
        claim.tapRow(R.id.rc_add, 1, R.id.img_add)
        assertTrue(opened(PrewActivity::class.java).getStringExtra("url")!!.endsWith("broken.png"))

        claim.click(R.id.ll_address)
        // A started intent is only recorded, not run, so the picker is started by hand and its
        // result fed back to the claim.
        val pick = nextStarted()
        val sel = start(SelAddressActivity::class.java, pick)
        // Row 1 is Office; choosing it must finish the picker with a result.
        sel.tapRow(R.id.rc_address, 1, R.id.ll_sel)
        assertTrue(sel.isFinishing)
        shadowOf(claim).receiveResult(pick, shadowOf(sel).resultCode, shadowOf(sel).resultIntent)
        assertEquals("Office（13900000000）", claim.text(R.id.tv_mail_name))

        claim.click(R.id.tv_submit)
        waitForToast("The application was successful")
        // Exactly one guarantee row must hold the chosen problem, the typed text, Office's id, the
        // logistics fields and only broken.png's upload URL.
        val filed = ApiServer.rows("guarantee").single()
        assertEquals(listOf("无法充电", "It stops charging at 50%", office, "顺丰速运", "SF1234567890", ApiServer.rows("upload").single { it.getString("name").endsWith("broken.png") }.getString("url")),
            listOf("ask", "answer", "address_id", "logistics", "order_no", "images").map { filed.getString(it) })
        assertTrue(claim.isFinishing)
    }

    @Test
    fun claimsAndTheirLogistics() {
        val id = device("AT20 Pro")
        ApiServer.approveCard(id)
        // The claim is filed directly through the API, so the list must show it as to be received.
        val claim = api("guaranteeadd", "user_device_id" to id, "ask" to "无法开机", "answer" to "Dead", "images" to "x.png",
            "address_id" to address("Home"), "logistics" to "顺丰速运", "order_no" to "SF1").getString("id")
        val list = start(CardListActivity::class.java)
        waitUntil("the claims") { list.rows(R.id.rc) == 1 }
        assertEquals(list.getString(R.string.to_be_received), list.row(R.id.rc, 0).findViewById<TextView>(R.id.tv_state).text)
        list.tapRow(R.id.rc, 0, R.id.ll_order_no)
        // Started from the intent the row tap recorded, so the screen gets the guarantee_id extra.
        val logistics = start(LogisticsActivity::class.java, opened(LogisticsActivity::class.java))
        assertEquals(claim, logistics.intent.getStringExtra("guarantee_id"))
        waitUntil("the logistics") { logistics.text(R.id.tv_logistics) == "顺丰速运" }
        assertEquals(logistics.getString(R.string.order_no) + ": SF1", logistics.text(R.id.tv_order_no))
        // The trace ends with the shipped event, the company and the order number.
        assertTrue(logistics.text(R.id.tv_trace), logistics.text(R.id.tv_trace).endsWith(" 已寄出：顺丰速运 SF1"))
    }
}
