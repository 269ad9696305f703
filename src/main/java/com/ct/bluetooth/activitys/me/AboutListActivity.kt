/*
 * Presents an about menu with two entries. One opens AgreementActivity titled with the about-us
 * string, which makes that screen fetch the about-us document. The other opens InfoActivity.
 */
package com.ct.bluetooth.activitys.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import me.hgj.mvvmhelper.ext.clickNoRepeat

class AboutListActivity : BaseActivity() {
    override fun getContentViewLayoutID(): Int = R.layout.activity_me_about_list

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.about_us)
        findViewById<TextView>(R.id.tv_look_about).clickNoRepeat {
            // AgreementActivity.privacy compares this title against its string resources to pick
            // the about-us URL and document name, so it must match getString(R.string.about_us)
            // exactly.
            AgreementActivity.forward(mContext,getString(R.string.about_us))
        }
        findViewById<TextView>(R.id.tv_look_info).clickNoRepeat {
            InfoActivity.forward(this)
        }
    }

    companion object {
        fun forward(context: Context?) {
            val intent = Intent(context, AboutListActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
