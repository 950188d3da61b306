/*
 * Formats a millisecond count as minutes and seconds for display.
 */
package com.ixsarex.yuanke.utils

import java.util.Locale

object StringUtils {
    /** Milliseconds as "mm:ss", e.g. 65000 -> "01:05". */
    @JvmStatic
    fun ShowTime(ms: Int): String {
        // Integer division drops the leftover milliseconds, so 65999 ms also gives 01:05.
        val seconds = ms / 1000
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
