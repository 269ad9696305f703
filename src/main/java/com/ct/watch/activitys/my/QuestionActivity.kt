/*
 * A feedback menu screen. One row opens FeedBackActivity and another text opens
 * HistoryFeedBackActivity, with no extras passed and no result expected back.
 */
package com.ct.watch.activitys.my

import android.content.Intent
import android.os.Bundle
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import kotlinx.android.synthetic.main.watch_activity_question.*

/**
 * 反馈
 */
class QuestionActivity : BaseActivity() {
    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_question
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
        ll_feedback.setOnClickListener {
            startActivity(Intent(this, FeedBackActivity::class.java))
        }
        tv_history.setOnClickListener {
            startActivity(Intent(this, HistoryFeedBackActivity::class.java))
        }
    }
}
