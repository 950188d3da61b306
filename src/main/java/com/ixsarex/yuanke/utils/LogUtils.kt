/*
 * Sends debug, info and error messages to android.util.Log, all gated by one shared flag.
 */
package com.ixsarex.yuanke.utils

import android.util.Log

/** android.util.Log wrapper; silent until setDebug(true). */
object LogUtils {
    private const val TAG = "YuanKe"
    private var debugEnabled = false

    @JvmStatic
    fun setDebug(debug: Boolean) {
        debugEnabled = debug
    }

    @JvmStatic
    fun d(msg: String) = d(TAG, msg)

    @JvmStatic
    fun d(tag: String, msg: String) {
        if (debugEnabled) Log.d(tag, msg)
    }

    @JvmStatic
    fun i(msg: String) {
        if (debugEnabled) Log.i(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String) {
        if (debugEnabled) Log.e(TAG, msg)
    }
}
