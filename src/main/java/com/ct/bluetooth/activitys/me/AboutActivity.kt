/*
 * Shows a static about screen whose content comes from its layout; the only runtime step is
 * setting the title text from the about-us string resource, and forward opens this screen.
 */
package com.ct.bluetooth.activitys.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity

class AboutActivity : BaseActivity() {
    override fun getContentViewLayoutID(): Int = R.layout.activity_me_about

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.about_us)
    }

    companion object {
        fun forward(context: Context?) {
            val intent = Intent(context, AboutActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
