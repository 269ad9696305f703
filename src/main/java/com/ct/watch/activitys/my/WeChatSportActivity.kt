/*
 * Full-screen activity that only inflates its fixed layout; it sets no listeners and loads no
 * data.
 */
package com.ct.watch.activitys.my

import android.os.Bundle

import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity

class WeChatSportActivity:BaseActivity() {
    public override fun initViewsAndEvents(savedInstanceState : Bundle?) {
        setUseFullScreenMode(true)
    }

    override  fun getContentViewLayoutID(): Int{
        return R.layout.watch_activity_wechat_sport
    }
}
