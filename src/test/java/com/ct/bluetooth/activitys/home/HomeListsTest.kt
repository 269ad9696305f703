package com.ct.bluetooth.activitys.home

import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.WebViewActivity
import com.ct.bluetooth.activitys.me.MeTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeListsTest : MeTest() {

    @Test
    fun helpVideosAndOperation() {
        val help = start(HelpActivity::class.java)
        waitUntil("the help list") { help.rows(R.id.recyclerView) == 2 }
        assertEquals(listOf("耳机配对教程"), texts(help.row(R.id.recyclerView, 0)))
        help.tapRow(R.id.recyclerView, 0)
        opened(WebViewActivity::class.java).let {
            assertEquals("耳机配对教程", it.getStringExtra("title"))
            assertTrue(it.getStringExtra("url")!!.endsWith("/doc/help_pair"))
        }

        val videos = start(VideoActivity::class.java)
        waitUntil("the videos") { videos.rows(R.id.recyclerView) == 3 }
        // Row 2 is the third video, the watch-binding one.
        videos.tapRow(R.id.recyclerView, 2)
        opened(WebViewActivity::class.java).let {
            assertEquals("手表绑定演示", it.getStringExtra("title"))
            assertTrue(it.getStringExtra("url")!!.endsWith("/video/device-26.mp4"))
        }

        val operation = start(OperationActivity::class.java)
        assertEquals(operation.getString(R.string.sound_effect), operation.text(R.id.titleView))
    }
}
