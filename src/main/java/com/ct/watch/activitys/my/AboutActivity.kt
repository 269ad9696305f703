/*
 * Shows the about screen and connects its three rows to other screens. The two agreement rows open
 * AgreementActivity with the title string of the chosen agreement, and the version row opens
 * VersionActivity.
 */
package com.ct.watch.activitys.my

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.activitys.me.AgreementActivity
import com.ct.bluetooth.activitys.me.VersionActivity

class AboutActivity : BaseActivity() {

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_about;
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)

        findViewById<LinearLayout>(R.id.ll_service).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The two agreement rows differ only in the string passed to forward; here it is
                // the localized user agreement title.
                AgreementActivity.forward(this@AboutActivity, getString(R.string.user_agreement))
            }
        })

        findViewById<LinearLayout>(R.id.ll_privacy_policy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AgreementActivity.forward(this@AboutActivity, getString(R.string.privacy_agreement))
            }
        })

        findViewById<LinearLayout>(R.id.ll_version).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // VersionActivity.forward takes only this activity as context, so no data from
                // this screen is passed along.
                VersionActivity.forward(this@AboutActivity)
            }
        })
    }
}
