/*
 * Shows a player screen for one track. It fetches the track's details from the server by id and
 * fills in the title, label, count, cover and favorite star, while playback itself runs through
 * the shared MediaUtil player. A 500 ms timer copies the player position into
 * MediaUtil.mCurrentTime and, on the UI thread, moves the progress bar and the elapsed-time text.
 * Each details load then sets the bar's maximum, in seconds, from the player's duration. Buttons
 * toggle pause and play, call playNext or playAfter and reload details from the id stored in
 * SpUtil, cycle the play mode, and open a volume panel whose seek bar sets the music-stream
 * volume. Favorite and playlist changes are separate POST calls that only toast the reply message.
 */
package com.ct.bluetooth.activitys.music

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.View.OnClickListener
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.MediaUtil
import com.ct.bluetooth.utils.ScreenDimenUtil
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import java.util.Timer
import java.util.TimerTask

/**
 * Listeners and onResume read MediaUtil.mp directly, so the player object must exist before this
 * screen opens. Only the timer task checks it for null.
 */
class PlayInfoActivity : BaseActivity() {

    /**
     * Filled from the intent extra in initViewsAndEvents. It is the default argument of
     * musicjinfo, so musicjinfo must not run before that assignment, or lateinit throws.
     */
    lateinit var music_id: String
    /**
     * Server id of the track on screen, set only when a details request succeeds. playdel and
     * playadd read it, so they depend on at least one successful load.
     */
    lateinit var id: String
    lateinit var audioManager: AudioManager

    companion object {
        /**
         * Passes the track id under the "music_id" extra, which initViewsAndEvents reads back.
         * With a null context, nothing is started.
         */
        fun forward(context: Context?, music_id: String) {
            var intent = Intent(context, PlayInfoActivity::class.java)
            intent.putExtra("music_id", music_id)
            context?.startActivity(intent)
        }
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_music_info
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        findViewById<TextView>(R.id.titleView).setText(getString(R.string.play_audio))
        findViewById<FrameLayout>(R.id.fl).setBackgroundColor(Color.TRANSPARENT)
        findViewById<FrameLayout>(R.id.fl).setPadding(0, ScreenDimenUtil.statusBarHeight, 0, 0)

        // The extra must be present, because the value is assigned to a non-null lateinit String.
        // forward puts it.
        music_id = intent.getStringExtra("music_id")

        // The first details load uses music_id through the default argument.
        musicjinfo()

        findViewById<ImageView>(R.id.img_play).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // The icon follows the new state: ic_info_2 once paused, ic_info_5 while playing,
                // the same mapping that initPlay uses.
                if (MediaUtil.mp.isPlaying) {
                    MediaUtil.pausePlay()
                    findViewById<ImageView>(R.id.img_play).setImageResource(R.mipmap.ic_info_2)
                } else {
                    MediaUtil.continuePlay()
                    findViewById<ImageView>(R.id.img_play).setImageResource(R.mipmap.ic_info_5)
                }
            }
        })

        findViewById<ImageView>(R.id.next).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Details are reloaded with the id read from SpUtil.MUSIC_ID after playNext
                // returns, not with music_id, so the screen shows whatever track that key now
                // holds.
                playNext()
                musicjinfo(SpUtil.instance.getStringValue(SpUtil.MUSIC_ID))
                findViewById<ImageView>(R.id.img_play).setImageResource(R.mipmap.ic_info_5)
            }
        })
        findViewById<ImageView>(R.id.after).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                playAfter()
                musicjinfo(SpUtil.instance.getStringValue(SpUtil.MUSIC_ID))
                findViewById<ImageView>(R.id.img_play).setImageResource(R.mipmap.ic_info_5)
            }
        })

        findViewById<TextView>(R.id.tv_playdel).setOnClickListener(object :
            OnClickListener {
            override fun onClick(v: View?) {
                // The button's own label holds the state. If it reads "remove", a tap sends the
                // delete request and flips the label to "add", and the reverse. The starting label
                // comes from the layout.
                if ((findViewById<TextView>(R.id.tv_playdel).text.toString()).equals(getString(R.string.remove_playlist))) {
                    playdel()
                    findViewById<TextView>(R.id.tv_playdel).text = getString(R.string.add_playlist)
                } else {
                    playadd()
                    findViewById<TextView>(R.id.tv_playdel).text = getString(R.string.remove_playlist)
                }
            }
        })

        findViewById<ImageView>(R.id.img_bofang_list).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                showPopuOrder()

            }
        })

        audioManager = getSystemService(Service.AUDIO_SERVICE) as AudioManager
        //获取系统最大音量
        val maxVolume: Int = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // With the bar's max equal to the stream's max volume, each progress step is exactly one
        // volume step.
        findViewById<SeekBar>(R.id.seekBar_voice).max = maxVolume

        findViewById<ImageView>(R.id.img_voice).setOnClickListener(object :  OnClickListener {
            override fun onClick(v: View?) {
                // The volume is read again each time the panel opens, so changes made with the
                // hardware keys show up.
                var currentVolume: Int = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                findViewById<SeekBar>(R.id.seekBar_voice).progress = currentVolume
                // The panel repeats the current track title copied from tv_title.
                findViewById<TextView>(R.id.tv_name).text = findViewById<TextView>(R.id.tv_title).text
                findViewById<LinearLayout>(R.id.rl_voice).visibility = View.VISIBLE

            }
        })
        // Tapping the backdrop view_voice, or the cancel text below, only hides the panel. Volume
        // is applied elsewhere, when the seek bar is released.
        findViewById<View>(R.id.view_voice).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.rl_voice).visibility = View.GONE

            }
        })
        findViewById<TextView>(R.id.tv_voice_cancel).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.rl_voice).visibility = View.GONE

            }
        })

        // Starts the periodic position updates, which run until onDestroy cancels the timer.
        setCurrentTime()

        // Sets the mode icon for the mode already active when the screen opens. This is the same
        // mapping as initImgPlayState.
        if (MediaUtil.mPlayState == MediaUtil.PLAY_IN_ORDER) {
            findViewById<ImageView>(R.id.img_play_state).setImageResource(R.mipmap.ic_shunxu)
        }
        if (MediaUtil.mPlayState == MediaUtil.PLAY_SINGLE) {
            findViewById<ImageView>(R.id.img_play_state).setImageResource(R.mipmap.ic_danqu)
        }
        if (MediaUtil.mPlayState == MediaUtil.PLAY_RANDOM) {
            findViewById<ImageView>(R.id.img_play_state).setImageResource(R.mipmap.ic_suiji)
        }
        findViewById<ImageView>(R.id.img_play_state).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // cycle through the three play modes 0, 1, 2
                if (MediaUtil.mPlayState == MediaUtil.PLAY_SINGLE) {
                    MediaUtil.mPlayState = MediaUtil.PLAY_IN_ORDER
                } else {
                    // Any mode other than PLAY_SINGLE moves up by one, so the cycle follows the
                    // constants' numeric order and PLAY_SINGLE wraps back to PLAY_IN_ORDER.
                    // initPlayState and initImgPlayState then refresh from the new value.
                    MediaUtil.mPlayState += 1
                }
                initPlayState()
                initImgPlayState()
            }
        })

        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Log.e("onProgressChanged--->", "onProgressChanged" + seekBar?.progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                Log.e("onStartTrackingTouch--->", "onStartTrackingTouch" + seekBar?.progress)
            }

            // The seek is applied only on release. The bar counts seconds and seekTo takes
            // milliseconds, so progress 75 seeks to 75000.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                Log.e("onStopTrackingTouch--->", "onStopTrackingTouch" + seekBar?.progress)
                // This updates the elapsed text and MediaUtil.mCurrentTime at once, without
                // waiting for the next timer tick.
                setSeekBar(seekBar!!.progress)
                MediaUtil.seekTo(seekBar!!.progress * 1000)
            }
        })

        findViewById<SeekBar>(R.id.seekBar_voice).setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Log.e("onProgressChanged--->", "onProgressChanged" + seekBar?.progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                Log.e("onStartTrackingTouch--->", "onStartTrackingTouch" + findViewById<SeekBar>(R.id.seekBar_voice)?.progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                Log.e("onStopTrackingTouch--->", "onStopTrackingTouch" + findViewById<SeekBar>(R.id.seekBar_voice)?.progress)
                // The volume is applied only when the thumb is released. The flags show the system
                // volume UI and play a feedback sound.
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    seekBar!!.progress,
                    AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND
                )
            }
        })
    }

    /**
     * If mPlayState matches none of the three constants, the icon is left as it was.
     */
    fun initImgPlayState() {
        if (MediaUtil.mPlayState == MediaUtil.PLAY_IN_ORDER) {
            findViewById<ImageView>(R.id.img_play_state).setImageResource(R.mipmap.ic_shunxu)
        }
        if (MediaUtil.mPlayState == MediaUtil.PLAY_SINGLE) {
            findViewById<ImageView>(R.id.img_play_state).setImageResource(R.mipmap.ic_danqu)
        }
        if (MediaUtil.mPlayState == MediaUtil.PLAY_RANDOM) {
            findViewById<ImageView>(R.id.img_play_state).setImageResource(R.mipmap.ic_suiji)
        }
    }

    /**
     * One Timer per activity. Its task runs on the timer's background thread, and onDestroy
     * cancels it.
     */
    var timer = Timer()
    var mRun: Runnable? = null
    /**
     * Schedules a tick every 500 ms with no initial delay. Ticks are skipped while the player is
     * null or paused, so the bar stays put. A position of 83456 ms becomes 83 seconds by integer
     * division. Views are touched only through runOnUiThread because the task runs off the main
     * thread.
     */
    fun setCurrentTime() {
        var task: TimerTask = object : TimerTask() {
            override fun run() {
                if (MediaUtil.mp == null) {
                    return
                }
                if (MediaUtil.mp.isPlaying == false) {
                    return
                }
                MediaUtil.mp.duration
                val position = MediaUtil.mp.currentPosition
                MediaUtil.mCurrentTime = (position / 1000)
                runOnUiThread {
                    setSeekBar()
                }
            }
        }
        timer.schedule(task, 0, 500)

    }


    /**
     * Formats seconds as mm:ss. For 7 the text is "00:07". For 83, minutes is 1 and seconds is 83
     * - 60 = 23, giving "01:23". From 100 minutes on, the minute part has three digits. Called
     * with no argument, it redraws from the current MediaUtil.mCurrentTime.
     */
    fun setSeekBar(progress: Int = MediaUtil.mCurrentTime) {
        MediaUtil.mCurrentTime=progress
        findViewById<SeekBar>(R.id.seekBar).progress = MediaUtil.mCurrentTime

        if (MediaUtil.mCurrentTime < 60) {
            var secondsText: String = if (MediaUtil.mCurrentTime < 10) {
                "0"+MediaUtil.mCurrentTime.toString()
            } else {
                MediaUtil.mCurrentTime.toString()
            }
            findViewById<TextView>(R.id.tv_start).text = "00:" + secondsText
        } else {
            val minutes = MediaUtil.mCurrentTime / 60
            val minutesText: String? = if (minutes < 10) {
                "0"+minutes.toString()
            } else {
                minutes.toString()
            }
            val seconds = MediaUtil.mCurrentTime - (minutes * 60)
            val secondsText: String = if (seconds < 10) {
                "0"+seconds.toString()
            } else {
                seconds.toString()
            }
            findViewById<TextView>(R.id.tv_start).text = minutesText + ":" + secondsText
        }
    }


    /**
     * Refreshes the play/pause icon each time the screen returns, since playback may have changed
     * while it was hidden.
     */
    override fun onResume() {
        super.onResume()
        initPlay()
    }

    /**
     * Sets the play icon from the player's current state, the same way initPlay does.
     */
    fun initPlayMusic() {
        if (MediaUtil.mp.isPlaying) {
            findViewById<ImageView>(R.id.img_play).setImageResource(R.mipmap.ic_info_5)
        } else {
            findViewById<ImageView>(R.id.img_play).setImageResource(R.mipmap.ic_info_2)
        }
    }


    /**
     * MediaPlayer reports duration in milliseconds. The label formats it with formatTime, and the
     * bar's max is set in seconds to match the timer's progress. For example, 215000 ms gives max
     * 215.
     */
    fun setPlayTime() {
        val duration: Int = MediaUtil.mp.duration
        findViewById<TextView>(R.id.tv_duration).text = formatTime(duration.toLong())
        findViewById<SeekBar>(R.id.seekBar).max = (duration / 1000)
    }

    fun initPlay() {
        if (MediaUtil.mp.isPlaying == true) {
            findViewById<ImageView>(R.id.img_play).setImageResource(R.mipmap.ic_info_5)
        } else {
            findViewById<ImageView>(R.id.img_play).setImageResource(R.mipmap.ic_info_2)
        }
    }

    /**
     * Cancelling the timer stops further ticks from touching views after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    /**
     * Posts the track id and parses the reply data as a JSON object. This sets id, the text views,
     * the rounded cover image and the favorite star, then calls initMusic.
     */
    fun musicjinfo(mid: String = music_id) {
        var map = HashMap<Any, Any>()
        map.put("music_id", mid)
        HttpClient.instance.postUpJson(HttpUrl.musicjinfo, map, "musicjinfo").execute(object : HttpCallback(this, true) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                var jsonObject: JSONObject = JSON.parseObject(data)

                var image = jsonObject.getString("image")
                id = jsonObject.getString("id")
                var title = jsonObject.getString("title")
                var label = jsonObject.getString("label")
                var num = jsonObject.getString("num")
                jsonObject.getString("music")
                var isFavorites: Int? = jsonObject.getInteger("is_favorites")

                findViewById<TextView>(R.id.tv_title).setText(title)
                findViewById<TextView>(R.id.tv_label).setText(label)
                findViewById<TextView>(R.id.tv_num).setText(num)
                ImgLoader.displayRoundImageView(mContext, image, findViewById<ImageView>(R.id.img), 10)

                // A missing or null is_favorites counts as a favorite (red star). Only 0 gives the
                // gray star.
                if (isFavorites == null || isFavorites != 0) {
                    findViewById<ImageView>(R.id.img_is_favorites).setImageResource(R.mipmap.ic_red_star)
                }else{
                    findViewById<ImageView>(R.id.img_is_favorites).setImageResource(R.mipmap.ic_gray_star)
                }

                // The listener is replaced on every load. isFavorites is captured per load and
                // flipped on each tap, so taps alternate between delete and add. The icon changes
                // at once, before the server replies.
                findViewById<ImageView>(R.id.img_is_favorites).setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        if (isFavorites == null || isFavorites != 0) {
                            isFavorites = 0
                            findViewById<ImageView>(R.id.img_is_favorites).setImageResource(R.mipmap.ic_gray_star)
                            updateFavorite(id, HttpUrl.favoritesdel)
                        } else {
                            isFavorites = 1
                            findViewById<ImageView>(R.id.img_is_favorites).setImageResource(R.mipmap.ic_red_star)
                            updateFavorite(id, HttpUrl.favoritesadd)
                        }
                    }
                })

                // Runs after the views are filled, so the duration label and bar max come from the
                // player's current item on each load.
                initMusic()
            }

            override fun onRequestFailed(exception: Throwable) {
                TODO("Not yet implemented")
            }
        })
    }

    internal fun initMusic() {

        setPlayTime()
    }

    /**
     * The url picks the endpoint, either favoritesadd or favoritesdel. The body carries the track
     * id under "music_id". On success, only the reply message is toasted.
     */
    fun updateFavorite(music_id: String,  url: String) {
        var map = HashMap<Any, Any>()
        map.put("music_id", music_id)
        HttpClient.instance.postUpJson(url, map, "recommendlist").execute(object : HttpCallback(this) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                ToastUtil.show(msg)
            }

            override fun onRequestFailed(exception: Throwable) {
                TODO("Not yet implemented")
            }
        })
    }


    /**
     * Sends the loaded track's id under "id" to the playlist-delete endpoint and toasts the reply
     * message.
     */
    fun playdel() {
        var map = HashMap<Any, Any>()
        map.put("id", id)
        HttpClient.instance.postUpJson(HttpUrl.playdel, map, "playdel").execute(object : HttpCallback(this) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                ToastUtil.show(msg)
            }

            override fun onRequestFailed(exception: Throwable) {
                TODO("Not yet implemented")
            }
        })
    }

    /**
     * Mirror of playdel for the playlist-add endpoint, with the same "id" body.
     */
    fun playadd() {
        var map = HashMap<Any, Any>()
        map.put("id", id)
        HttpClient.instance.postUpJson(HttpUrl.playadd, map, "playadd").execute(object : HttpCallback(this) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                ToastUtil.show(msg)
            }

            override fun onRequestFailed(exception: Throwable) {
                TODO("Not yet implemented")
            }
        })
    }

    /**
     * Any key press hides the volume panel first. The default handling still runs, so Back behaves
     * as usual.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        findViewById<LinearLayout>(R.id.rl_voice).visibility = View.GONE

        return super.onKeyDown(keyCode, event)
    }
}
