/*
 * Shows the feedback history screen in full-screen mode, and tapping the feedback card opens
 * IMFeedBackActivity. It is reached from FeedBackActivity's history link and adds no other
 * behavior.
 */
package com.ct.watch.activitys.my

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity

import kotlinx.android.synthetic.main.watch_activity_historical_feedback.*

class HistoryFeedBackActivity : BaseActivity() {
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        card_feedback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@HistoryFeedBackActivity, IMFeedBackActivity::class.java))
            }
        })
    }

    override fun getContentViewLayoutID(): Int = R.layout.watch_activity_historical_feedback


}
