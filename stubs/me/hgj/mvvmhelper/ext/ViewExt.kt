// Stand-in for MvvmHelper (me.hgj.mvvmhelper.ext), which no registry here serves: only the members
// this app calls. A click listener that ignores taps coming within `interval` ms of the last one.
package me.hgj.mvvmhelper.ext

import android.os.SystemClock
import android.view.View

fun View.clickNoRepeat(interval: Long = 500, action: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < interval) {
            return@setOnClickListener
        }
        lastClick = now
        action(view)
    }
}
