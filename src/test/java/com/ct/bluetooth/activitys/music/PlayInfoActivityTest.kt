/*
 * Tests the full-screen player over the shared MediaUtil.mp player that MusicTest resets before
 * each test. openPlayer adds recommended rows to the playlist, starts MainActivity again and taps
 * its mini-player. It then builds the player screen from the intent that tap started and waits for
 * the first track and its data. The controller is kept in player so closePlayer can pause, stop
 * and destroy the screen after each test. Tracks are matched by the WAV URL that source builds.
 */
package com.ct.bluetooth.activitys.music

import android.app.AlertDialog
import android.content.DialogInterface
import android.media.AudioManager
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.MainActivity
import com.ct.bluetooth.utils.MediaUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.util.DataSource
import standin.api.ApiServer

class PlayInfoActivityTest : MusicTest() {

    /**
     * Null until openPlayer runs, so closePlayer does nothing in a test that never opened the
     * player.
     */
    private var player: ActivityController<PlayInfoActivity>? = null

    @After
    fun closePlayer() {
        player?.pause()?.stop()?.destroy()
    }

    /** Tracks 101 and 102 (or the rows [play]) in the playlist; the app started again; its mini-player tapped. */
    private fun openPlayer(play: IntArray = intArrayOf(0, 1)): PlayInfoActivity {
        musicTab(*play)
        val main = start(MainActivity::class.java)
        // The restarted main screen shows the first playlist track in its mini-player once the
        // playlist has loaded.
        waitUntil("the mini-player") { main.findViewById<TextView>(R.id.tv_base_title).text == "晨光" }
        main.tap(R.id.baseimg)
        // The recorded intent is run through Robolectric's controller, which is kept so
        // closePlayer can end the activity.
        player = Robolectric.buildActivity(PlayInfoActivity::class.java, nextStarted()).setup()
        val info = player!!.get()
        waitUntil("the track") { info.findViewById<TextView>(R.id.tv_title).text == "晨光" && info.mBaseData.isNotEmpty() }
        return info
    }

    /**
     * The resource id the drawable was made from, used to tell icons apart.
     */
    private fun ImageView.shows() = shadowOf(drawable).createdFromResId

    /**
     * Mimics a drag: start tracking, set the new progress, stop tracking, then idle so the
     * listener's effects run.
     */
    private fun SeekBar.drag(to: Int) {
        val l = shadowOf(this).onSeekBarChangeListener
        l.onStartTrackingTouch(this)
        progress = to
        l.onStopTrackingTouch(this)
        idle()
    }

    /**
     * Built in the form the shadow player records, so sources compare by equality.
     */
    private fun source(id: String) = DataSource.toDataSource("${ApiServer.start()}/audio/$id.wav")

    @Test
    fun playPauseSeekNextAndPrevious() {
        val info = openPlayer()
        val play = info.findViewById<ImageView>(R.id.img_play)
        // MusicTest's media info provider derives the length from the WAV header (data size × 1000
        // / byte rate), giving 3 s, shown with a trailing space.
        assertEquals("00:03 ", info.findViewById<TextView>(R.id.tv_duration).text)
        assertEquals(source("101"), shadowOf(MediaUtil.mp).dataSource)
        assertFalse(MediaUtil.mp.isPlaying)
        // Opening does not start playback; ic_info_2 shows while paused, ic_info_5 while playing.
        assertEquals(R.mipmap.ic_info_2, play.shows())

        info.tap(R.id.img_play)
        assertTrue(MediaUtil.mp.isPlaying)
        assertEquals(R.mipmap.ic_info_5, play.shows())
        info.findViewById<SeekBar>(R.id.seekBar).drag(2)
        // The player's timer may post a tick read before the seek; the next tick shows the new time.
        waitUntil("the dragged time") { info.findViewById<TextView>(R.id.tv_start).text == "00:02" }
        // Seek bar progress is in seconds: a drag to 2 seeks the player to 2000 ms.
        assertEquals(2000, MediaUtil.mp.currentPosition)
        info.tap(R.id.img_play)
        assertFalse(MediaUtil.mp.isPlaying)
        assertEquals(R.mipmap.ic_info_2, play.shows())

        // Next loads 102 and plays even though the player was paused; the title and the
        // mini-player follow.
        info.tap(R.id.next)
        assertEquals(source("102"), shadowOf(MediaUtil.mp).dataSource)
        assertTrue(MediaUtil.mp.isPlaying)
        waitUntil("the next track") { info.findViewById<TextView>(R.id.tv_title).text == "城市夜行" }
        assertEquals("城市夜行", info.findViewById<TextView>(R.id.tv_base_title).text)

        // after goes back to 101.
        info.tap(R.id.after)
        assertEquals(source("101"), shadowOf(MediaUtil.mp).dataSource)
        waitUntil("the previous track") { info.findViewById<TextView>(R.id.tv_title).text == "晨光" }
    }

    @Test
    fun modeFavouritePlaylistAndVolume() {
        val info = openPlayer()
        // One tap moves the mode from in-order to random and shows the shuffle icon.
        info.tap(R.id.img_play_state)
        assertEquals(MediaUtil.PLAY_RANDOM, MediaUtil.mPlayState)
        assertEquals(R.mipmap.ic_suiji, info.findViewById<ImageView>(R.id.img_play_state).shows())
        // With only two tracks, the shuffled next must be 城市夜行 and the shuffled previous 晨光 again.
        info.tap(R.id.next)
        waitUntil("the shuffled track") { info.findViewById<TextView>(R.id.tv_title).text == "城市夜行" }
        info.tap(R.id.after)
        waitUntil("the track shuffled back") { info.findViewById<TextView>(R.id.tv_title).text == "晨光" }

        val star = info.findViewById<ImageView>(R.id.img_is_favorites)
        assertEquals(R.mipmap.ic_gray_star, star.shows())
        info.tap(R.id.img_is_favorites)
        // The star adds 101 to favorites on the server and turns red.
        waitUntil("the favourite") { ApiServer.rows("favorite").map { it.getString("music_id") } == listOf("101") }
        assertEquals(R.mipmap.ic_red_star, star.shows())

        val playdel = info.findViewById<TextView>(R.id.tv_playdel)
        // The toggle removes the current track, leaving 102, and relabels itself; a second tap
        // appends 101 at the end.
        info.tap(R.id.tv_playdel)
        waitUntil("the track out of the playlist") { playlist() == listOf("102") }
        assertEquals(info.getString(R.string.add_playlist), playdel.text)
        info.tap(R.id.tv_playdel)
        waitUntil("the track back in the playlist") { playlist() == listOf("102", "101") }

        info.tap(R.id.img_voice)
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.rl_voice).visibility)
        assertEquals("晨光", info.findViewById<TextView>(R.id.tv_name).text)
        val audio = info.getSystemService(AudioManager::class.java)
        val voice = info.findViewById<SeekBar>(R.id.seekBar_voice)
        // The bar spans the music stream's full range, and a drag to 3 sets that stream's volume
        // to 3.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), voice.max)
        voice.drag(3)
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        info.tap(R.id.tv_voice_cancel)
        assertEquals(View.GONE, info.findViewById<View>(R.id.rl_voice).visibility)
    }

    @Test
    fun playlistPopupDeletesCyclesModeAndClears() {
        val info = openPlayer()
        info.tap(R.id.img_bofang_list)
        val popup = info.mBasePopuOrder
        assertTrue(popup.isShowing)
        val list = popup.contentView.findViewById<RecyclerView>(R.id.rv_popu_play)
        // A holder at position 1 means both rows exist before their titles are read.
        waitUntil("the playlist") { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf("晨光", "城市夜行"), list.texts(R.id.tv_title))
        // Only the playing track, row 0, shows its marker.
        assertEquals(View.VISIBLE, list.row(0).findViewById<View>(R.id.img_is_show).visibility)
        assertEquals(View.INVISIBLE, list.row(1).findViewById<View>(R.id.img_is_show).visibility)

        list.row(1).findViewById<View>(R.id.img_del).performClick()
        waitUntil("one track left") { playlist() == listOf("101") && list.adapter!!.itemCount == 1 }

        val mode = popup.contentView.findViewById<TextView>(R.id.tv_popu_play_state)
        assertEquals(info.getString(R.string.sequential_playback), mode.text)
        // The popup's mode row changes the shared mode, so the player's mode icon changes too.
        popup.contentView.findViewById<View>(R.id.ll_popu_play_state).performClick()
        assertEquals(info.getString(R.string.shuffle), mode.text)
        assertEquals(R.mipmap.ic_suiji, info.findViewById<ImageView>(R.id.img_play_state).shows())

        // Clearing takes the alert's confirmation; then the playlist is empty, the popup closes
        // and the mini-player reads no songs.
        popup.contentView.findViewById<View>(R.id.tv_popu_clear).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("an empty playlist") { playlist().isEmpty() && !popup.isShowing }
        assertEquals(info.getString(R.string.no_songs), info.findViewById<TextView>(R.id.tv_base_title).text)
    }

    @Test
    fun playingTrackDeletedFromThePopupGoesOnFromTheFirst() {
        // Three tracks, 101, 102 and 103; 102 is made the playing track, then deleted from the
        // popup.
        val info = openPlayer(intArrayOf(0, 1, 2))
        info.tap(R.id.next)
        assertEquals(source("102"), shadowOf(MediaUtil.mp).dataSource)
        info.tap(R.id.img_bofang_list)
        val list = info.mBasePopuOrder.contentView.findViewById<RecyclerView>(R.id.rv_popu_play)
        list.row(1).findViewById<View>(R.id.img_del).performClick()
        waitUntil("two tracks left") { playlist() == listOf("101", "103") && list.adapter!!.itemCount == 2 }
        // Deleting the playing track moves play to the first track, 101, so next then plays 103.
        assertEquals("晨光", info.findViewById<TextView>(R.id.tv_base_title).text)
        info.tap(R.id.next)
        assertEquals(source("103"), shadowOf(MediaUtil.mp).dataSource)
    }
}
