/*
 * Checks MainActivity's music tab and the screens it opens: the recommended list, the category
 * tiles and their SortActivity, favourites, and the playlist with its mini-player. Screens are
 * reached through the MusicTest helpers, and favourites are checked against ApiServer's favorite
 * rows.
 */
package com.ct.bluetooth.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.me.CollectionListActivity
import com.ct.bluetooth.activitys.music.FindActivity
import com.ct.bluetooth.activitys.music.MusicTest
import com.ct.bluetooth.activitys.music.RecommendActivity
import com.ct.bluetooth.activitys.music.SortActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.api.ApiServer

class Fragment2Test : MusicTest() {

    /**
     * These titles are in the order the tab lists them. The RecommendActivity reached through
     * tv_more must show the same four.
     */
    private val recommended = listOf("晨光", "城市夜行", "午后钢琴", "山间溪流")

    @Test
    fun musicTabListsRecommendedAndCategories() {
        val main = musicTab()
        assertEquals(recommended, main.rows(R.id.rc_recommendlist).texts(R.id.tv_title))
        assertEquals(listOf("流行", "轻音乐", "自然声", "经典"),
            listOf(R.id.tv_music_1, R.id.tv_music_2, R.id.tv_music_3, R.id.tv_music_4).map { main.findViewById<TextView>(it).text.toString() })

        // tv_find_music must start FindActivity, which is checked only by class; the screen
        // tv_more opens is followed and read.
        main.tap(R.id.tv_find_music)
        assertEquals(FindActivity::class.java.name, nextStarted().component!!.className)
        main.tap(R.id.tv_more)
        val more = follow()
        assertEquals(RecommendActivity::class.java, more.javaClass)
        assertEquals(recommended, more.rows(R.id.rc_recommendlist, 4).texts(R.id.tv_title))
    }

    @Test
    fun categoryTileOpensItsTab() {
        val main = musicTab()
        // The second tile opens SortActivity with the second category selected, shown by view_2
        // being visible.
        main.tap(R.id.ll_music_2)
        val sort = follow() as SortActivity
        assertEquals(listOf("流行", "轻音乐", "自然声", "经典"),
            listOf(R.id.tv_state_1, R.id.tv_state_2, R.id.tv_state_3, R.id.tv_state_4).map { sort.findViewById<TextView>(it).text.toString() })
        assertEquals(View.VISIBLE, sort.findViewById<View>(R.id.view_2).visibility)
        waitUntil("the second category's tracks") { sort.rows(R.id.rc_recommendlist).texts(R.id.tv_title) == listOf("午后钢琴", "安静的书房") }

        sort.tap(R.id.ll_state_3)
        // Choosing the third category hides view_2 and reloads the list with that category's
        // single track.
        assertEquals(View.GONE, sort.findViewById<View>(R.id.view_2).visibility)
        waitUntil("the third category's tracks") { sort.rows(R.id.rc_recommendlist).texts(R.id.tv_title) == listOf("山间溪流") }
    }

    /**
     * Runs the shared MusicTest check for the music tab's button.
     */
    @Test
    fun replyAfterTheScreenClosedIsDropped() = tabClosedBeforeItsReplies(R.id.home_rb2)

    @Test
    fun starAddsAndRemovesFavourites() {
        val main = musicTab()
        // Row 1 is the track with music_id 102, and its star starts gray.
        val star = main.rows(R.id.rc_recommendlist).row(1).findViewById<ImageView>(R.id.iv_star)
        assertEquals(R.mipmap.ic_gray_star, shadowOf(star.drawable).createdFromResId)
        star.performClick()
        waitUntil("the favourite") { ApiServer.rows("favorite").map { it.getString("music_id") } == listOf("102") }
        // Once the favourite row exists, the star shows the red icon.
        assertEquals(R.mipmap.ic_red_star, shadowOf(star.drawable).createdFromResId)

        // CollectionListActivity lists the favourite, and tapping its star removes it, leaving no
        // favorite rows.
        val favourites = start(CollectionListActivity::class.java)
        val list = favourites.rows(R.id.rc_recommendlist)
        assertEquals(listOf("城市夜行"), list.texts(R.id.tv_title))
        list.row(0).findViewById<View>(R.id.iv_star).performClick()
        waitUntil("no favourite") { ApiServer.rows("favorite").isEmpty() }
    }

    @Test
    fun playAddsToPlaylistAndMiniPlayerShowsCurrentTrack() {
        val main = musicTab(1)
        // The tab starts with only track 102 in the playlist, and the mini-player names that
        // track.
        assertEquals(listOf("102"), playlist())
        waitUntil("the mini-player") { main.findViewById<TextView>(R.id.tv_base_title).text == "城市夜行" }

        // Playing row 0 appends track 101 after 102. After idle, the mini-player still shows 102's
        // title, so adding a track does not change the current one.
        main.rows(R.id.rc_recommendlist).row(0).findViewById<View>(R.id.ll_music_play).performClick()
        waitUntil("two tracks") { playlist() == listOf("102", "101") }
        idle()
        assertEquals("城市夜行", main.findViewById<TextView>(R.id.tv_base_title).text)
    }
}
