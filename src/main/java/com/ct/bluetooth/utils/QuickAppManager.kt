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
     * Finishes every tracked activity but the newest one.
     */
    fun clearToTop() {
        val alive = mActivities.mapNotNull { it.get() }.filter { !it.isFinishing }
        alive.dropLast(1).forEach { it.finish() }
        mActivities.retainAll { it.get() != null && it.get() == alive.lastOrNull() }
    }

    /**
     * Finishes every tracked activity.
     */
    fun clear() {
        mActivities.mapNotNull { it.get() }.forEach { it.finish() }
        mActivities.clear()
    }
}
