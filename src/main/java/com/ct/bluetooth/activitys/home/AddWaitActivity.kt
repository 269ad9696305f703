/*
 * Shows a looping guide video while the user prepares to add a device, then sends them on to the
 * next setup screen. The video address from the launch extras is first fetched into a local file
 * through Glide; the cached file is played if that works, otherwise the address itself is played.
 * Once the video is first prepared, the placeholder image is hidden and a four-second countdown
 * starts, and the countdown's end re-enables the next button. Tapping next opens a scan screen or
 * a nearby-device screen depending on the parent id, then closes this one.
 */
package com.ct.bluetooth.activitys.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.adapters.AddressAdapter
import com.ct.watch.activitys.ScanActivity
import kotlinx.android.synthetic.main.activity_home_wait.*
import java.io.File

/**
 * 添加设置等待 添加设备中间页面
 */
class AddWaitActivity : BaseActivity() {
    lateinit var mAdapter: AddressAdapter

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_home_wait
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title")
        titleView.text = getString(R.string.add) + " " + title
        intent.getStringExtra("id")
        // Read once here and captured by the click listener below, so the destination is fixed for
        // the screen's whole life.
        val parentId = intent.getStringExtra("parentId")
        tv_next.setOnClickListener {
            val intent = Intent()
            // Only the exact string "8" goes to the scan screen; any other value, including null,
            // goes to the nearby screen.
            if (parentId.equals("8")) intent.setClass(this, ScanActivity::class.java) else intent.setClass(this,
                    NearActivity::class.java)
            startActivity(intent)
            finish()
        }
        var url: String? = null
        val intent1 = getIntent()
        if (intent1 != null) {
            url = intent1.getStringExtra("video")
        }
        // With no video address nothing is loaded, so the placeholder stays visible and the
        // countdown never starts.
        if (!TextUtils.isEmpty(url)) {
            val url1 = url
            // preload() with downloadOnly() fetches the file without a view target, so playback is
            // left entirely to the listener.
            Glide.with(this).downloadOnly().load(url).listener(object : RequestListener<File?> {
                override fun onResourceReady(resource: File?, model: Any?, target: Target<File?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    play(resource!!.getAbsolutePath())
                    // Returning true marks the result as handled here, so Glide does nothing
                    // further with the file.
                    return true
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File?>?, isFirstResource: Boolean): Boolean {
                    if (!TextUtils.isEmpty(url1)) {
                        // Plays the remote address directly when it could not be cached first.
                        play(url1!!)
                    }
                    return false
                }
            }).preload()
        }
    }

    /**
     * Counts down 4000 ms in 1000 ms steps; its start is triggered from play() and it is cancelled
     * in onDestroy so no callback touches views after the screen is gone.
     */
    private val time: CountDownTimer = object : CountDownTimer(4000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division shows whole seconds left, e.g. 2500 ms remaining shows "2S".
            tv_next.text = getString(R.string.next_step) + "（" + millisUntilFinished / 1000 + "S）"
        }

        override fun onFinish() {
            tv_next.isEnabled = true
            tv_next.text = getString(R.string.next_step)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        time.cancel()
    }

    private fun play(url: String) {
        videoView.setBackgroundColor(Color.TRANSPARENT)
        videoView.setVideoPath(url)
        videoView.start()
        videoView.setOnPreparedListener {
            // The placeholder check ensures only the first prepare starts the countdown, because
            // the placeholder is hidden right after.
            if (imgview.visibility == View.VISIBLE) time.start()
            imgview.visibility = View.GONE
        }
        // Reloads and restarts the same path at the end of each run, so the video loops until the
        // screen closes.
        videoView.setOnCompletionListener {
            videoView.setVideoPath(url)
            videoView.start()
        }
    }

    companion object {
        /**
         * Packs the extras read in initViewsAndEvents under the same keys; a null context starts
         * nothing.
         */
        fun forward(activity: Context?, id: String, parentId: String, video: String, title: String) {
            val intent = Intent(activity, AddWaitActivity::class.java)
            intent.putExtra("video", video)
            intent.putExtra("id", id)
            intent.putExtra("parentId", parentId)
            intent.putExtra("title", title)
            activity?.startActivity(intent)
        }
    }
}
