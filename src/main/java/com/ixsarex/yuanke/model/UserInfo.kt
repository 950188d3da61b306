/*
 * Reads login state, config and the stored user from SPUtils string storage, and parses the JSON
 * values with GsonUtils. Each reader returns null on an empty or unparsable value instead of
 * throwing.
 */
package com.ixsarex.yuanke.model

import android.text.TextUtils
import android.util.Log

import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.SPUtils

object UserInfo {

        fun isLogin():Boolean{
            // The user counts as logged in when the stored "loginusertoken" string is non-empty;
            // the token's validity is not checked.
            return  !SPUtils.getInstance().getString("loginusertoken").isNullOrEmpty()
        }
        fun getConfig():Config?{
            val configstr =  SPUtils.getInstance().getString("config")
            if (TextUtils.isEmpty(configstr)) return null
            // Parse errors are logged and turned into null, so callers treat corrupt data the same
            // as absent data.
            return try {
                GsonUtils.gson.fromJson(configstr, Config::class.java)
            } catch (e: Exception) {
                Log.e("GsonUtils", e.message ?: "")
                null
            }
        }
        fun getUserInfo():Login?{
            val userinfo = SPUtils.getInstance().getString("UserInfo")
            if (TextUtils.isEmpty(userinfo)) return null
            return try {
                GsonUtils.gson.fromJson(userinfo, Login::class.java)
            } catch (e: Exception) {
                Log.e("GsonUtils", e.message ?: "")
                null
            }
        }
}
