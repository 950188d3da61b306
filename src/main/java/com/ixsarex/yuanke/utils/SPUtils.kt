/*
 * Wraps one private SharedPreferences file per name, with typed put and get calls. Instances come
 * only from getInstance, which caches one wrapper per file name, so every call for a name shares
 * an object. Writes use apply, which updates memory at once and saves in the background; getters
 * return their default when the key is missing.
 */
package com.ixsarex.yuanke.utils

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.NonNull

import com.ixsarex.yuanke.YKApplication

import java.util.HashMap

class SPUtils private constructor(spName: String) {
    private val sp: SharedPreferences

    init {
        sp = YKApplication.get().applicationContext.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }

    ///////////////////////////////////////////////////////////////////////////
    // editor
    ///////////////////////////////////////////////////////////////////////////

    fun put(@NonNull key: String, @NonNull value: String) {
        sp.edit().putString(key, value).apply()
    }

    @JvmOverloads
    fun getString(@NonNull key: String, defaultValue: String = ""): String {
        // Maps a null result to the empty string so callers always get a non-null value.
        return sp.getString(key, defaultValue)?:""
    }

    fun put(@NonNull key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    @JvmOverloads
    fun getInt(@NonNull key: String, defaultValue: Int = -1): Int {
        return sp.getInt(key, defaultValue)
    }

    fun put(@NonNull key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    @JvmOverloads
    fun getLong(@NonNull key: String, defaultValue: Long = -1L): Long {
        return sp.getLong(key, defaultValue)
    }

    fun put(@NonNull key: String, value: Float) {
        sp.edit().putFloat(key, value).apply()
    }

    @JvmOverloads
    fun getFloat(@NonNull key: String, defaultValue: Float = -1f): Float {
        return sp.getFloat(key, defaultValue)
    }

    fun put(@NonNull key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    @JvmOverloads
    fun getBoolean(@NonNull key: String, defaultValue: Boolean = false): Boolean {
        return sp.getBoolean(key, defaultValue)
    }

    fun put(@NonNull key: String, @NonNull values: Set<String>) {
        sp.edit().putStringSet(key, values).apply()
    }

    @JvmOverloads
    fun getStringSet(@NonNull key: String, defaultValue: Set<String> = setOf()): Set<String> {
        // The returned set must not be modified, as SharedPreferences may hand back its own
        // instance.
        return sp.getStringSet(key, defaultValue)?: setOf()
    }

    fun getAll(): Map<String, *> {
        return sp.all
    }

    fun remove(@NonNull key: String) {
        // Skips creating an editor when the key is absent.
        if (contains(key)) {
            sp.edit().remove(key).apply()
        }
    }

    fun contains(@NonNull key: String): Boolean {
        return sp.contains(key)
    }

    fun clear() {
        sp.edit().clear().apply()
    }

    companion object {
        private val sSPMap = HashMap<String, SPUtils>()
        @JvmOverloads
        fun getInstance(spName: String = "com.renrolin.cloudrecitation_sp"): SPUtils {
            // The first call for a name builds and caches the wrapper; later calls, such as two
            // calls with the default name, return that same object.
            var spUtils: SPUtils? = sSPMap[spName]
            if (spUtils == null) {
                spUtils = SPUtils(spName)
                sSPMap.put(spName, spUtils)
            }
            return spUtils
        }

        /**
         * True for null, empty or all-whitespace strings; false at the first non-whitespace
         * character.
         */
        private fun isSpace(s: String?): Boolean {
            if (s == null) {
                return true
            }
            var i = 0
            val len = s.length
            while (i < len) {
                if (!Character.isWhitespace(s[i])) {
                    return false
                }
                ++i
            }
            return true
        }
    }
}
