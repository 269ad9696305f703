package com.ct.bluetooth.utils

import android.content.Context

object JsonReadUtil {
    /**
     * Reads a JSON file from assets as text.
     */
    fun getJsonStr(context: Context?, fileName: String): String {
        return context!!.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
    }
}
