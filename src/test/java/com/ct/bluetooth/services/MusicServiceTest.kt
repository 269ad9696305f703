package com.ct.bluetooth.services

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import com.ct.bluetooth.activitys.music.MusicTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class MusicServiceTest : MusicTest() {

    @Test
    fun boundServicePlaysRawTrackPausesContinuesAndSeeks() {
        val app = RuntimeEnvironment.getApplication()
        var created: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { p, _ -> created = p }
        val service = Robolectric.buildService(MusicService::class.java).create()
        val control = service.get().onBind(Intent(app, MusicService::class.java)) as MusicService.MusicControl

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
        control.seekTo(250)
        idle()
        assertEquals(250, player.currentPosition)
        service.destroy()
    }
}
