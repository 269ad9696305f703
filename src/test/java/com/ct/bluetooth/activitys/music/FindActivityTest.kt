/*
 * Checks the music search screen: the hot list, searching, and the history saved in SpUtil under
 * HISTORY. History is a comma-joined string, newest first. search types words and taps the search
 * button, and found waits until the hot list's titles equal the expected ones. history reads every
 * history row. Starting the screen again must show the saved history.
 */
package com.ct.bluetooth.activitys.music

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ct.bluetooth.R
import com.ct.bluetooth.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Test

class FindActivityTest : MusicTest() {

    private fun FindActivity.search(words: String) {
        type(R.id.tv_find_music, words)
        tap(R.id.tv_find)
    }

    private fun FindActivity.found(vararg titles: String) =
        waitUntil("${titles.toList()}") { rows(R.id.rc_hot).texts(R.id.tv_title) == titles.toList() }

    /**
     * Waits for as many rows as the adapter reports; with zero items rows returns at once and the
     * list is empty.
     */
    private fun FindActivity.history() =
        rows(R.id.rc_his, findViewById<RecyclerView>(R.id.rc_his).adapter!!.itemCount).texts(R.id.tv_text)

    @Test
    fun hotListSearchAndHistory() {
        var find = start(FindActivity::class.java)
        find.found("晨光", "山间溪流", "城市夜行", "安静的书房")
        // Hot rows are numbered from 1; with no history the delete button is hidden.
        assertEquals(listOf("1", "2", "3", "4"), find.rows(R.id.rc_hot).texts(R.id.tv_postion))
        assertEquals(View.GONE, find.findViewById<View>(R.id.tv_del).visibility)
        find.search("晨")
        find.found("晨光")

        // The history is kept: a new visit shows it and adds to it.
        find = start(FindActivity::class.java)
        assertEquals(listOf("晨"), find.history())
        find.search("钢琴")
        find.found("午后钢琴")
        assertEquals(listOf("钢琴", "晨"), find.history())
        assertEquals("钢琴,晨", SpUtil.getInstance().getStringValue(SpUtil.HISTORY))
        // Tapping the older entry repeats that search without reordering the history.
        find.rows(R.id.rc_his, 2).row(1).performClick()
        find.found("晨光")
        assertEquals(listOf("钢琴", "晨"), find.history())

        // Cleared, it stays cleared.
        find.tap(R.id.tv_del)
        // Both the list and the saved string are emptied; the next search starts a history of one.
        assertEquals(emptyList<String>(), find.history())
        assertEquals(View.GONE, find.findViewById<View>(R.id.tv_del).visibility)
        find.search("城市")
        find.found("城市夜行")
        assertEquals(listOf("城市"), find.history())
        assertEquals("城市", SpUtil.getInstance().getStringValue(SpUtil.HISTORY))
    }
}
