// Stand-in for the EasyHttp library (com.zhouyou.http), which no registry serves: logs only while debug is on.
package com.zhouyou.http.utils

import android.util.Log
import com.zhouyou.http.EasyHttp

object HttpLog {
    fun i(msg: String) {
        val http = EasyHttp.getInstance()
        if (http.isDebug) Log.i(http.debugTag, msg)
    }
}
