/*
 * Logs error-level messages, under the tag L unless the caller passes its own tag.
 */
package com.ct.blue.utils

import android.util.Log

/**
 * 日志
 */
object L {
    private const val TAG = "L"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
