/*
 * Displays the watch_activity_im_feedback layout in full-screen mode and adds no handlers of its
 * own.
 */
package com.ct.watch.activitys.my

import android.os.Bundle

import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity

class IMFeedBackActivity : BaseActivity() {
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)
    }

    override fun getContentViewLayoutID(): Int = R.layout.watch_activity_im_feedback
}
