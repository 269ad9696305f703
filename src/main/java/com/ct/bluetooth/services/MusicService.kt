package com.ct.bluetooth.services

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Binder
import android.os.IBinder

import com.ct.bluetooth.utils.MediaUtil

import java.util.Timer
import java.util.TimerTask

class MusicService : Service() {
    private var timer: Timer? = null //计时器
    private var player: MediaPlayer? = null//播放音乐

    override fun onBind(intent: Intent): IBinder {
        return MusicControl()
    }

    override fun onCreate() {
        super.onCreate()

        // The player starts as the instance held by MediaUtil.mp, so the first reset in create or
        // MusicControl.play acts on that shared instance.
        player = MediaUtil.mp
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart after the process died brings no intent and leaves the player untouched.
        if (intent == null) return super.onStartCommand(intent, flags, startId)
        val action = intent.getStringExtra("action")
        val path = intent.getStringExtra("path")
        // A missing "progress" extra gives 0, so "seekTo" without it jumps to the start.
        val progress = intent.getIntExtra("progress", 0)//播放进度

        // A null or unrecognised action leaves the player untouched.
        if (action != null) {
            when (action) {
                "create" ->//创建播放器
                    create(path)
                "play" ->//播放
                    play()
                "pausePlay" ->//暂停
                    pausePlay()
                "continuePlay" ->//继续播放
                    continuePlay()
                "seekTo" ->//改变播放进度
                    seekTo(progress)
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    //添加计时器
    fun addTimer() {
        // Only one timer is ever created; later calls keep the one already running.
        if (timer == null) {
            timer = Timer()
            val task = object : TimerTask() {
                override fun run() {
                    if (player == null) return
                    player!!.duration //获取歌曲总时长
                    player!!.currentPosition //获取播放进度
                }
            }
            timer!!.schedule(task, 5, 500) // 开始计时任务后的5毫秒，第一次执行task任务，以后每500毫秒执行一次
        }
    }

    //创建播放音乐
    fun create(path: String) {
        val uri = Uri.parse(path) // 路径转Uri
        try {
            // The current instance is reset (and released unless it is MediaUtil's shared one), then
            // the field is pointed at a new player built from the parsed Uri, or null if none can be.
            player?.reset() //重置音乐播放器
            if (player !== MediaUtil.mp) player?.release()
            player = MediaPlayer.create(applicationContext, uri) // 创建一个新的播放器
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // 播放音乐
    fun play() {
        player?.start()
    }

    // 暂停播放
    fun pausePlay() {
        player?.pause()
    }

    // 继续播放
    fun continuePlay() {
        player?.start()
    }

    //改变进度
    fun seekTo(progress: Int) {
        player?.seekTo(progress)
    }

    /**
     * 自定义音乐播放器Binder
     */
    inner class MusicControl : Binder() {
        // 用于选择歌曲
        fun play(i: Int) {
            val uri = Uri.parse("android.resource://" + packageName + "/raw/" + "music" + i) // 路径转Uri
            try {
                player?.reset() //重置音乐播放器
                if (player !== MediaUtil.mp) player?.release()
                player = MediaPlayer.create(applicationContext, uri) // 创建一个新的播放器
                player!!.start()
                // The timer is added only after start returns; an exception from create or start
                // skips it.
                addTimer()//添加计时器
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // 暂停播放
        fun pausePlay() {
            player?.pause()
        }

        // 继续播放
        fun continuePlay() {
            player?.start()
        }

        /**
         * MediaPlayer.seekTo takes a position in milliseconds.
         */
        fun seekTo(progress: Int) {
            player?.seekTo(progress)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        // Stop is called only while playing; release (unless it is MediaUtil's shared player) and
        // clearing the field always follow, so a later onDestroy returns early.
        if (player == null) return
        if (player!!.isPlaying) {
            player!!.stop() //停止播放
        }
        if (player !== MediaUtil.mp) player!!.release() //释放资源
        player = null
    }

}
