/*
 * Two helpers that keep no state: one checks a date string against today through the shared sdfYMD
 * formatter, and the other turns Chinese text into toneless pinyin with pinyin4j.
 */
package com.ct.watch.utils

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType
import java.util.Date

object Utils {

    /** A "yyyy-MM-dd" date is today. */
    fun isToday(date: String): Boolean = date == sdfYMD.format(Date())

    /** Chinese characters as their pinyin without tones ("深圳" → "shenzhen"); others as they are. */
    fun chineneToSpell(chinese: String): String {
        // A new format object is built on each call, so calls share no mutable formatter.
        val format = HanyuPinyinOutputFormat()
        format.caseType = HanyuPinyinCaseType.LOWERCASE
        format.toneType = HanyuPinyinToneType.WITHOUT_TONE
        // WITH_V writes ü as the letter v, so the result contains only plain lowercase letters.
        format.vCharType = HanyuPinyinVCharType.WITH_V
        val spell = StringBuilder()
        for (c in chinese) {
            // A character with several readings gives several strings, and only the first is kept.
            // A non-Chinese character gives null, which falls back to the character itself, so
            // "A深" becomes "Ashen".
            val pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format)
            spell.append(if (pinyins.isNullOrEmpty()) c.toString() else pinyins[0])
        }
        return spell.toString()
    }
}
