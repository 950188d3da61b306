// Stand-in for the EasyHttp library (com.zhouyou.http), which no registry serves: global settings and the OkHttp client.
package com.zhouyou.http

import android.app.Application
import com.zhouyou.http.cache.converter.SerializableDiskConverter
import com.zhouyou.http.model.HttpHeaders
import com.zhouyou.http.request.PostRequest
import java.io.File
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import okhttp3.Cache
import okhttp3.OkHttpClient

class EasyHttp private constructor() {
    internal var debugTag = "EasyHttp"
    internal var isDebug = false
    internal var baseUrl: String? = null
    internal var retryCount = 0
    internal var retryDelay = 0
    internal var retryIncreaseDelay = 0
    internal val commonHeaders = HttpHeaders()
    private var readTimeOut = 60_000L
    private var writeTimeOut = 60_000L
    private var connectTimeout = 60_000L
    private var cacheMaxSize = 10L * 1024 * 1024
    private var cacheVersion = 1
    private var verifier: HostnameVerifier? = null
    private var diskConverter: SerializableDiskConverter? = null
    private var cache: Cache? = null
    private var okHttpClient: OkHttpClient? = null

    fun debug(tag: String, debug: Boolean): EasyHttp = apply { debugTag = tag; isDebug = debug }
    fun setReadTimeOut(timeOut: Long): EasyHttp = apply { readTimeOut = timeOut; okHttpClient = null }
    fun setWriteTimeOut(timeOut: Long): EasyHttp = apply { writeTimeOut = timeOut; okHttpClient = null }
    fun setConnectTimeout(timeOut: Long): EasyHttp = apply { connectTimeout = timeOut; okHttpClient = null }
    fun setRetryCount(count: Int): EasyHttp = apply { retryCount = count }
    fun setRetryDelay(delay: Int): EasyHttp = apply { retryDelay = delay }
    fun setRetryIncreaseDelay(delay: Int): EasyHttp = apply { retryIncreaseDelay = delay }
    fun setBaseUrl(url: String): EasyHttp = apply { baseUrl = url }
    fun setCacheDiskConverter(converter: SerializableDiskConverter): EasyHttp = apply { diskConverter = converter }
    fun setCacheMaxSize(maxSize: Int): EasyHttp = apply { cacheMaxSize = maxSize.toLong(); cache = null; okHttpClient = null }
    fun setCacheVersion(version: Int): EasyHttp = apply { cacheVersion = version; cache = null; okHttpClient = null }
    fun setHostnameVerifier(hostnameVerifier: HostnameVerifier): EasyHttp = apply { verifier = hostnameVerifier; okHttpClient = null }
    fun addCommonHeaders(headers: HttpHeaders): EasyHttp = apply { commonHeaders.map.putAll(headers.map) }

    @Synchronized
    internal fun client(): OkHttpClient = okHttpClient ?: OkHttpClient.Builder()
        .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
        .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
        .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
        .cache(cache ?: app?.let { Cache(File(it.cacheDir, "easyhttp-v$cacheVersion"), cacheMaxSize) }.also { cache = it })
        .apply { verifier?.let { hostnameVerifier(it) } }
        .build().also { okHttpClient = it }

    companion object {
        private var app: Application? = null
        private val instance = EasyHttp()

        fun init(application: Application) {
            app = application
            synchronized(instance) { instance.cache = null; instance.okHttpClient = null }
        }

        fun getInstance(): EasyHttp = instance

        fun post(url: String?): PostRequest = PostRequest(url)
    }
}
