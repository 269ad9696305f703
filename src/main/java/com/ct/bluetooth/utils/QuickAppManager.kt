package com.ct.bluetooth.utils

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Activity 栈管理. Activities are never removed by their owners, so only weak references are kept
 * and finished ones are skipped.
 */
class QuickAppManager private constructor() {

    companion object {
        private val sInstance = QuickAppManager()

        fun getInstance(): QuickAppManager = sInstance
    }

    private val mActivities = mutableListOf<WeakReference<Activity>>()

    fun addActivity(activity: Activity) {
        mActivities.removeAll { it.get() == null || it.get()!!.isFinishing }
        mActivities.add(WeakReference(activity))
    }

    /**
     * Finishes every screen tracked before the caller, which BaseActivity tracks only after its
     * initViewsAndEvents, so the caller stays on top.
     */
    fun clearToTop() = clear()

    /**
     * Finishes every tracked activity.
     */
    fun clear() {
        mActivities.mapNotNull { it.get() }.forEach { it.finish() }
        mActivities.clear()
    }
}
