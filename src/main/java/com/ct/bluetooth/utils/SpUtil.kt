/*
 * Reads and writes string and boolean values in one private preferences file named config, through
 * a lazily created shared instance. The instance is built from the application object, so it must
 * not be requested before myApplication.sInstance is set, or the !! throws.
 */
package com.ct.bluetooth.utils

import android.content.Context
import android.content.SharedPreferences
import com.ct.bluetooth.application.myApplication

/**
 * SharedPreferences 存储
 */
class SpUtil private constructor(context: Context) {

    companion object {
        private var sInstance: SpUtil? = null

        /**
         * The login replies carry the token under this JSON field name, so it is the key too.
         */
        val TOKEN = "token"
        val MUSIC_ID = "music_id"
        val HISTORY = "history"

        /**
         * Java callers reach this as instance() on the companion.
         */
        @get:JvmName("instance")
        val instance: SpUtil
            get() = getInstance()

        /**
         * Synchronized so that two threads cannot each build an instance.
         */
        @Synchronized
        fun getInstance(): SpUtil {
            if (sInstance == null) {
                sInstance = SpUtil(myApplication.sInstance!!)
            }
            return sInstance!!
        }
    }

    private val mSharedPreferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("config", Context.MODE_PRIVATE)

    fun getStringValue(key: String): String {
        // Missing keys read as the empty string.
        return mSharedPreferences.getString(key, "") ?: ""
    }

    fun setStringValue(key: String, value: String?) {
        // apply updates memory at once and writes the file in the background; a null value removes
        // the key.
        mSharedPreferences.edit().putString(key, value).apply()
    }

    fun getBooleanValue(key: String): Boolean {
        return mSharedPreferences.getBoolean(key, false)
    }

    fun setBooleanValue(key: String, value: Boolean) {
        mSharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun removeValue(key: String) {
        mSharedPreferences.edit().remove(key).apply()
    }
}
