/*
 * Shows the screen that follows a successful application in ApplyActivity. It only sets its title,
 * and forward starts it without any extras.
 */
package com.ct.bluetooth.activitys.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity

class ApplyResultActivity : BaseActivity() {
    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_home_apply_wait
    }

    companion object {
        /**
         * Accepts a null context, in which case nothing is started.
         */
        fun forward(context: Context?) {
            val intent = Intent(context, ApplyResultActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = getString(R.string.apply_warranty_card)
    }
}
