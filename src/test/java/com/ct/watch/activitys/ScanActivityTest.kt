/*
 * Drives the scan screen from discovery to binding. A second advertising device is added, the list
 * must show one row, and tapping that row connects to the watch. Once the queued services have
 * run, the next screen must be the watch screen. The test then checks that the bound serial ends
 * in "::26" in three places: the launch extra, the server's user_device table and the connection
 * manager.
 */
package com.ct.watch.activitys

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.R
import com.ct.bluetooth.bean.HomeBean
import com.ct.watch.WatchTest
import com.ct.watch.utils.DeviceConnectManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import standin.api.ApiServer
import standin.watch.StandInWatch
import standin.watch.WatchAir

class ScanActivityTest : WatchTest() {

    @Test
    fun scanConnectBindAndOpenTheWatch() {
        // A second advertising device is added, yet the list below must still hold exactly one
        // row.
        WatchAir.add(StandInWatch("Other Band", "C0:11:22:33:44:66"))
        val scan = start(ScanActivity::class.java)
        idle()
        val list = scan.findViewById<RecyclerView>(R.id.rc_devicelist)
        // The tap below targets row 0, so this count of one decides which device gets connected.
        assertEquals(1, list.adapter!!.itemCount)

        list.tap(0)
        assertEquals("AWEI Watch", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_name).text)
        // The watch screen is only expected once the services started by the tap have run, so this
        // must come before nextStarted.
        runServices()
        val next = nextStarted()
        assertEquals(WatchActivity::class.java.name, next.component!!.className)
        val bound = JSONObject.parseObject(next.getStringExtra("homeBean"), HomeBean::class.java)
        // The serial is the address plus "::26", and it must match the device_sn the server
        // recorded on the next line.
        assertEquals("$mac::26", bound.device_sn)
        assertEquals(listOf("$mac::26"), ApiServer.rows("user_device").map { it.getString("device_sn") })
        assertNotNull(DeviceConnectManager.getInstance()[mac])
        assertEquals(true, watch.isConnected)
    }
}
