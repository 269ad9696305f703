/*
 * Mirrors the device's quick-view state onto the settings screen. The checkbox is set to match,
 * and the on-screen-time row and its divider are shown only when the feature is enabled.
 */
package com.ct.watch.activitys.my

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import com.ct.bluetooth.R

class QuickViewUpdate(private val callback: QuickViewCallback, private val enabled: Boolean) : Runnable {
    override fun run() {
        val cbQuickView = callback.activity.findViewById<CheckBox>(R.id.cb_fanwan_on_screen)
        cbQuickView.isChecked = enabled

        // When disabled, GONE is used so that the row and divider also give up their layout space.
        if (enabled) callback.activity.findViewById<View>(R.id.v_fanwan_on_screen_time).visibility = View.VISIBLE
        if (enabled) callback.activity.findViewById<LinearLayout>(R.id.ll_fanwan_on_screen_time).visibility = View.VISIBLE
        if (!enabled) callback.activity.findViewById<View>(R.id.v_fanwan_on_screen_time).visibility = View.GONE
        if (!enabled) callback.activity.findViewById<LinearLayout>(R.id.ll_fanwan_on_screen_time).visibility = View.GONE
    }
}
