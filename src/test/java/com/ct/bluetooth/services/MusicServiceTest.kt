/*
 * Exercises MusicService on Robolectric's media player: playback through the bound MusicControl,
 * replacing and releasing players, a missing track sent by start command, and a restart with no
 * intent. A create listener on ShadowMediaPlayer captures each player the service makes, so its
 * data source and state can be inspected.
 */
package com.ct.bluetooth.services

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import com.ct.bluetooth.activitys.music.MusicTest
import com.ct.bluetooth.utils.MediaUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.Timer
import java.util.TimerTask

class MusicServiceTest : MusicTest() {

    @Test
    fun boundServicePlaysRawTrackPausesContinuesAndSeeks() {
        val app = RuntimeEnvironment.getApplication()
        var created: MediaPlayer? = null
        // Keeps the most recently created player.
        ShadowMediaPlayer.setCreateListener { p, _ -> created = p }
        val service = Robolectric.buildService(MusicService::class.java).create()
        // onBind returns the MusicControl used for every playback call below.
        val control = service.get().onBind(Intent(app, MusicService::class.java)) as MusicService.MusicControl

        // play(1) loads the raw resource music1, which is checked by the player's data source.
        control.play(1)
        val player = created!!
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://${app.packageName}/raw/music1")),
            shadowOf(player).dataSource)
        assertEquals(500, player.duration)
        assertTrue(player.isPlaying)
        control.pausePlay()
        assertFalse(player.isPlaying)
        control.continuePlay()
        assertTrue(player.isPlaying)
        // idle runs queued main-looper work before the position is read.
        control.seekTo(250)
        idle()
        assertEquals(250, player.currentPosition)
        service.destroy()
    }

    @Test
    fun aSecondSongReleasesTheFirstPlayerAndDestroyStopsTheTimer() {
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { p, _ -> players += p }
        val service = Robolectric.buildService(MusicService::class.java).create()
        val control = service.get().onBind(Intent()) as MusicService.MusicControl
        control.play(1)
        control.play(1)
        // The second play releases the first player, which leaves it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players[0]).state)
        // timer is private, so reflection reads it before destroy.
        val timer = MusicService::class.java.getDeclaredField("timer").apply { isAccessible = true }.get(service.get()) as Timer
        service.destroy()
        // java.util.Timer throws IllegalStateException from schedule once it is cancelled, so this
        // shows that destroy cancelled it.
        assertThrows(IllegalStateException::class.java) { timer.schedule(object : TimerTask() { override fun run() {} }, 0) }
    }

    @Test
    fun aTrackThatCannotLoadLeavesPlayIdleAndTheNextLoads() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(MusicService::class.java).create().get()
        // Sends a start command carrying the action and path extras.
        val command = { action: String, path: String? -> service.onStartCommand(Intent().putExtra("action", action).putExtra("path", path), 0, 0) }
        // raw/none names no resource. Creating and playing it must not throw, and the next create
        // must still load and play music1.
        command("create", "android.resource://${app.packageName}/raw/none")
        command("play", null)
        var created: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { p, _ -> created = p }
        command("create", "android.resource://${app.packageName}/raw/music1")
        command("play", null)
        assertTrue(created!!.isPlaying)
    }

    @Test
    fun restartWithNoIntentAndDestroyLeaveTheSharedPlayerUsable() {
        val service = Robolectric.buildService(MusicService::class.java).create()
        // A null intent, as on a sticky restart, still returns START_STICKY.
        assertEquals(Service.START_STICKY, (service.get() as Service).onStartCommand(null, 0, 1))
        // From here on, wrong-state calls on MediaUtil.mp act as on a real player. If destroy left
        // it unusable, the nextPlay below would not end with it playing.
        shadowOf(MediaUtil.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        service.destroy()
        MediaUtil.nextPlay("android.resource://${RuntimeEnvironment.getApplication().packageName}/raw/music1")
        assertTrue(MediaUtil.mp.isPlaying)
    }
}
