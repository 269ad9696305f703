package com.ct.bluetooth.activitys.home

import android.content.Intent
import android.view.View
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.me.MeTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import standin.api.ApiServer

class AddressTest : MeTest() {

    /**
     * Maps each address name to its fault value: "1" marks the default and "0" the rest, as the
     * asserts below expect.
     */
    private fun faults() = ApiServer.rows("address").associate { it.getString("name") to it.getString("fault") }

    @Test
    fun listSetDefaultAndDelete() {
        address("Home")
        val office = address("Office")
        val list = start(SelAddressActivity::class.java)
        waitUntil("the addresses") { list.rows(R.id.rc_address) == 2 }
        // Row 1 is Office. Its first two texts are the name with the phone in full-width brackets,
        // then the region and street.
        assertEquals(listOf("Office（13900000000）", "广东省 深圳市 南山区 科技路 1 号"), texts(list.row(R.id.rc_address, 1)).take(2))

        list.tapRow(R.id.rc_address, 1, R.id.tv_fault)
        // Tapping Office's fault label makes it the default and clears Home's flag on the server.
        waitUntil("the new default") { faults() == mapOf("Home" to "0", "Office" to "1") }
        list.tapRow(R.id.rc_address, 0, R.id.tv_del_address)
        // Delete asks for confirmation before anything is removed.
        confirm()
        waitForToast("Delete successfully")
        waitUntil("the list without it") { list.rows(R.id.rc_address) == 1 }
        assertEquals(setOf("Office"), faults().keys)

        list.tapRow(R.id.rc_address, 0, R.id.ll_sel)
        // Selecting a row does not finish the list here.
        assertFalse(list.isFinishing)
        list.tapRow(R.id.rc_address, 0, R.id.tv_edit_address)
        assertEquals(office, opened(AddressActivity::class.java).getStringExtra("address_id"))
        list.click(R.id.tv_add_address)
        // Edit opens AddressActivity with the address id; add opens it with type 1.
        assertEquals(1, opened(AddressActivity::class.java).getIntExtra("type", 0))
    }

    @Test
    fun addAndEditWithFreeTextRegion() {
        // Type 1 with an empty address_id starts an add; type 2 with an id, used below, starts an
        // edit.
        val add = start(AddressActivity::class.java, Intent(app(), AddressActivity::class.java).putExtra("type", 1).putExtra("address_id", ""))
        assertEquals(View.GONE, add.findViewById<View>(R.id.tv_get_p_v_c).visibility)
        add.click(R.id.tv_add)
        waitForToast("Please enter your region")
        add.type(R.id.et_get_p, "Ontario")
        add.type(R.id.ed_address, "1 King St")
        add.click(R.id.tv_add)
        // The region is checked first. With region and street filled in, the next complaint is the
        // empty name.
        waitForToast("Name cannot be empty")
        add.type(R.id.ed_name, "Ann")
        add.type(R.id.ed_phone, "4165550100")
        add.click(R.id.tv_add)
        waitForToast("Added success")
        assertTrue(add.isFinishing)
        val id = ApiServer.rows("address").single().getString("id")

        val edit = start(AddressActivity::class.java, Intent(app(), AddressActivity::class.java).putExtra("type", 2).putExtra("address_id", id))
        waitUntil("the address") { edit.text(R.id.ed_name) == "Ann" }
        edit.type(R.id.ed_name, "Ann Lee")
        edit.click(R.id.tv_add)
        waitForToast("Save successfully")
        // The edit changes only the name; phone, region and street come back as they were added.
        assertEquals(listOf("Ann Lee", "4165550100", "Ontario", "1 King St"),
            ApiServer.rows("address").single().let { a -> listOf("name", "phone", "province", "address").map { a.getString(it) } })

        // An address with a city and an area, saved here unchanged, keeps its region.
        val home = address("Home")
        val again = start(AddressActivity::class.java, Intent(app(), AddressActivity::class.java).putExtra("type", 2).putExtra("address_id", home))
        waitUntil("the address") { again.text(R.id.ed_name) == "Home" }
        again.click(R.id.tv_add)
        waitUntil("the address saved") { again.isFinishing }
        assertEquals(listOf("广东省", "深圳市", "南山区"),
            ApiServer.rows("address").single { it.getString("id") == home }.let { a -> listOf("province", "city", "area").map { a.getString(it) } })
    }

    @Test
    fun regionPickerInChinese() {
        // The language is chosen after the app's start: ToastUtil keeps the English it read then.
        RuntimeEnvironment.setQualifiers("zh")
        // Under zh the typed region field is hidden, and the picker label takes its place.
        val add = start(AddressActivity::class.java, Intent(app(), AddressActivity::class.java).putExtra("type", 1).putExtra("address_id", ""))
        assertEquals(View.GONE, add.findViewById<View>(R.id.et_get_p).visibility)
        add.click(R.id.tv_get_p_v_c)
        choose(add.getString(R.string.ok), 2, 2)
        // After the picker is confirmed with its OK text, the label shows province, city and area
        // separated by two spaces.
        assertEquals("广东省  广州市  海珠区", add.text(R.id.tv_get_p_v_c))
        add.type(R.id.ed_name, "李雷")
        add.type(R.id.ed_phone, "13900000000")
        add.type(R.id.ed_address, "天河路 1 号")
        add.click(R.id.tv_add)
        waitUntil("the address saved") { add.isFinishing }
        assertEquals(listOf("广东省", "广州市", "海珠区"),
            ApiServer.rows("address").single().let { a -> listOf("province", "city", "area").map { a.getString(it) } })
    }
}
