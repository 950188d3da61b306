// Stand-in for the EasyHttp library (com.zhouyou.http), which no registry serves: upload progress, reported once when done.
package com.zhouyou.http.body

fun interface ProgressResponseCallBack {
    fun onResponseProgress(bytesWritten: Long, contentLength: Long, done: Boolean)
}
