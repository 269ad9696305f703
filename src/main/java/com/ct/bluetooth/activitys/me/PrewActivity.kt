/*
 * Shows a single media item whose URL arrives as the "url" extra. Image URLs are loaded into an
 * ImageView. Any other URL gets the same preview plus a play button that swaps in a VideoView.
 * Taps on the play button and on the playing video switch between playing and paused, and the
 * isStop flag records whether the user paused it.
 */
package com.ct.bluetooth.activitys.me

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity

import kotlinx.android.synthetic.main.activity_prew.*

class PrewActivity : BaseActivity() {

    private var url: String? = null

    // True only between a user tap that paused the video and the next play-button tap; it decides
    // whether that tap resumes playback or starts it afresh through play().
    private var isStop = false

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_prew
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        titleView.text = ""
        url = intent.getStringExtra("url")
        // Matching is by exact suffix, so only these five spellings select the image-only branch.
        if (url!!.endsWith("JPEG") || url!!.endsWith("JPG") || url!!.endsWith("jpg") || url!!.endsWith(
                "jpeg"
            ) || url!!.endsWith("png")
        ) {
            image.visibility = View.VISIBLE
            ImgLoader.display(this, url, image)
        } else {
            // Anything that is not an image is treated as a video: show the preview with a play button
            image.visibility = View.VISIBLE
            iv_play.visibility = View.VISIBLE
            ImgLoader.display(this, url, image)
            iv_play.setOnClickListener {
                if (isStop) {
                    isStop = false
                    iv_play.visibility = View.GONE
                    videoView.start()
                } else {
                    rl_video.visibility = View.VISIBLE
                    image.visibility = View.GONE
                    play(url!!)
                }
            }

            videoView.setOnClickListener {
                if (videoView.isPlaying) {
                    iv_play.visibility = View.VISIBLE
                    isStop = true
                    videoView.pause()
                }
            }
        }

    }

    // Once the source is prepared, the prepared listener hides the play button. On completion the
    // button is shown again.
    private fun play(url: String) {
        videoView.setBackgroundColor(Color.TRANSPARENT)
        videoView.setVideoPath(url)
        videoView.start()
        videoView.setOnPreparedListener {
            iv_play.visibility = View.GONE
        }

        // Completion leaves isStop false, so the next play tap calls play() again and the video
        // restarts from the beginning.
        videoView.setOnCompletionListener {
            iv_play.visibility = View.VISIBLE
        }
    }

    companion object {
        fun forward(context: Context?, url: String?) {
            val intent = Intent(context, PrewActivity::class.java)
            intent.putExtra("url", url)
            context?.startActivity(intent)
        }
    }
}
