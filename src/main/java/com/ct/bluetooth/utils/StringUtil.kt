package com.ct.bluetooth.utils

import java.util.regex.Pattern

/**
 * Treats null and whitespace-only text as empty; isMatch needs the whole string to match, so b
 * does not match abc.
 */
object StringUtil {
    fun isNullOrEmpty(s: String?): Boolean {
        return s == null || s.trim().isEmpty()
    }

    fun isMatch(s: String, regex: String): Boolean {
        return Pattern.matches(regex, s)
    }
}
