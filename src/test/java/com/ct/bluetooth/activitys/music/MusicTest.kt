package com.ct.bluetooth.activitys.music

import android.app.Activity
import android.media.MediaPlayer
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.ct.bluetooth.AppTest
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.MainActivity
import com.ct.bluetooth.utils.MediaUtil
import com.ct.bluetooth.utils.SpUtil
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.api.ApiServer
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A signed-in user, a new player, and the music tab's helpers; a tall screen shows whole lists. */
@Config(qualifiers = "h2000dp")
abstract class MusicTest : AppTest() {

    @Before
    fun signedInWithNewPlayer() {
        SpUtil.getInstance().setStringValue(SpUtil.TOKEN, ApiServer.signIn("13800000001", "abc12345"))
        SpUtil.getInstance().setBooleanValue("isFirst", true)
        MediaUtil.mp = MediaPlayer()
        MediaUtil.isFirst = true
        MediaUtil.mPlayState = MediaUtil.PLAY_IN_ORDER
        // No decoder here: the player learns a track's length from its WAV header (served or raw).
        val field = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }
        ShadowMediaPlayer.setMediaInfoProvider { ds ->
            val src = field.get(ds) as String
            val input = if (src.startsWith("http")) URL(src).openStream()
            else RuntimeEnvironment.getApplication().contentResolver.openInputStream(Uri.parse(src))!!
            val h = ByteBuffer.wrap(input.use { it.readNBytes(44) }).order(ByteOrder.LITTLE_ENDIAN)
            ShadowMediaPlayer.MediaInfo((h.getInt(40) * 1000L / h.getInt(28)).toInt(), 0)
        }
    }

    fun playlist(): List<String> = ApiServer.rows("playlist").map { it.getString("music_id") }

    /** Waits for a list's rows to be laid out. */
    fun Activity.rows(id: Int, n: Int = 1): RecyclerView {
        val list = findViewById<RecyclerView>(id)
        waitUntil("$n rows") { list.adapter!!.itemCount >= n && (n == 0 || list.findViewHolderForAdapterPosition(n - 1) != null) }
        return list
    }

    fun Activity.tap(id: Int) {
        findViewById<android.view.View>(id).performClick()
        idle()
    }

    /** The music tab, with the given rows' tracks added to the playlist by their play buttons. */
    fun musicTab(vararg play: Int): MainActivity {
        val main = start(MainActivity::class.java)
        main.click(R.id.home_rb2)
        val list = main.rows(R.id.rc_recommendlist)
        for (i in play) {
            val n = playlist().size
            list.row(i).findViewById<android.view.View>(R.id.ll_music_play).performClick()
            waitUntil("the track in the playlist") { playlist().size > n }
        }
        return main
    }
}
