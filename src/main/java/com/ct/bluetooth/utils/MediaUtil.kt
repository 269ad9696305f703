/*
 * Wraps one shared MediaPlayer for the whole app: create or nextPlay loads a file path
 * synchronously into it, then play, pausePlay, continuePlay and seekTo all drive that same player,
 * and setBL applies an equalizer on its audio session.
 */
package com.ct.bluetooth.utils

import android.media.MediaPlayer
import android.media.audiofx.Equalizer

object MediaUtil {
    var mp = MediaPlayer()
    var mCurrentTime = 0
    val PLAY_IN_ORDER = 0
    /**
     * The mode values count up from PLAY_IN_ORDER, so they are 0, 1 and 2.
     */
    var PLAY_RANDOM = PLAY_IN_ORDER + 1
    var PLAY_SINGLE = PLAY_RANDOM + 1
    var mPlayState = PLAY_IN_ORDER
    var isFirst = true

    fun create(path: String) {
        try {
            // The player is reused for every track, so reset must come before setDataSource;
            // prepare blocks until the file is ready.
            mp.reset()
            mp.setDataSource(path)
            mp.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The time is zeroed even when loading failed, and create never starts playback.
        mCurrentTime = 0
    }

    fun nextPlay(path: String) {
        try {

            mp.reset()
            mp.setDataSource(path)
            mp.prepare()

        } catch (e: Exception) {
            e.printStackTrace()
            // Unlike create, a load failure here returns without starting playback.
            return
        }
        play()
    }

    fun play() {
        mp.start()
        mCurrentTime = 0

    }

    // 暂停
    fun pausePlay() {
        mp.pause()
    }

    // 继续
    fun continuePlay() {
        mp.start()
    }

    //快进
    fun seekTo(progress: Int) {
        mp.seekTo(progress)


    }

    // 设置均衡器的方法
    fun setBL() {
        // Playback is paused while the equalizer is built and started again afterwards, so it
        // resumes even if it was paused before.
        mp.pause()
        val equalizer = Equalizer(0, mp.audioSessionId)
        equalizer.enabled = true    // 启用均衡控制效果
        val numberOfBands = equalizer.numberOfBands    // 获取均衡控制器支持多少个频率
        val minEQLevel = equalizer.bandLevelRange[0]    // 获取音阶值下限
        val maxEQLevel = equalizer.bandLevelRange[1]    // 获取音阶值上限

        val band = 1.toShort()

        equalizer.setBandLevel(band, 0.toShort())

        mp.start()

    }


}
