/*
 * Converts objects to JSON and back through one shared Gson with default settings; both parsing
 * methods catch any exception and return null instead of throwing.
 */
package com.ixsarex.yuanke.utils

import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.lang.reflect.Type

object GsonUtils {
    const val TAG = "GsonUtils"
    val gson: Gson = GsonBuilder().create()

    fun toJson(src: Any?): String {
        // A null source gives an empty string rather than JSON text.
        if(src == null) {
            return ""
        }
        return gson.toJson(src)
    }

    inline fun <reified T> fromJson(json: String?): T? {
        if (TextUtils.isEmpty(json)) {
            return null
        }
        try {
            return gson.fromJson(json, T::class.java)
        } catch (e: Exception) {
            Log.e(TAG, e.message?:"")
        }
        return null
    }

    /**
     * Takes a Type, so generic targets such as lists keep their element type; failures are
     * swallowed without logging, and null or empty input is not checked first.
     */
    fun <T> fromJson(json: String?, type: Type): T? {
        try {
            return gson.fromJson<T>(json, type)
        } catch (e: Exception) {
        }
        return null
    }
}
