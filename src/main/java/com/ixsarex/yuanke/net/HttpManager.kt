/*
 * Configures the EasyHttp singleton once and hands out request builders that unwrap ApiResult
 * responses. It also holds the one CompositeDisposable that HttpRes uses to track and cancel
 * requests. initHttp must run before any request, because it sets the base URL that relative paths
 * such as "api/v1/token" resolve against. It also sets the timeouts, retry policy, disk cache,
 * common JSON Content-Type header and a hostname verifier limited to the API host.
 */
package com.ixsarex.yuanke.net

import android.app.Application
import android.net.Uri
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.cache.converter.SerializableDiskConverter
import com.zhouyou.http.model.HttpHeaders
import com.zhouyou.http.request.GetRequest
import com.zhouyou.http.request.PostRequest
import com.zhouyou.http.utils.HttpLog
import io.reactivex.disposables.CompositeDisposable
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

object HttpManager {
    /**
     * One instance for the whole process, filled by every HttpRes request and emptied by
     * cancelAllSubscription.
     */
    private val mCompositeDisposable = CompositeDisposable()
    fun getCompositeDisposable(): CompositeDisposable {
        return mCompositeDisposable
    }

    fun initHttp(application: Application) {
        EasyHttp.init(application)
        val headers = HttpHeaders()
        headers.put("Content-Type", "application/json");

        EasyHttp.getInstance().debug("RxEasyHttp", false)
            .setReadTimeOut(10000L)
            .setWriteTimeOut(10000L)
            .setConnectTimeout(10000L)    //全局的连接超时时间
            .setRetryCount(3)               //默认网络不好自动重试3次
            .setRetryDelay(5000)          //每次延时5000ms重试
            .setRetryIncreaseDelay(1000)  //每次延时叠加1000ms
            .setBaseUrl("https://api.service.example/")
            .setCacheDiskConverter(SerializableDiskConverter()) //默认缓存使用序列化转化
             .setCacheMaxSize(50 * 1024 * 1024)     //设置缓存大小为50M
            .setCacheVersion(1) // 缓存版本为1
               .setHostnameVerifier(UnSafeHostnameVerifier("https://api.service.example/"))
            .addCommonHeaders(headers) //设置全局公共头

    }

    /**
     * Returns the custom subclass rather than the plain PostRequest, so execute adds the ApiResult
     * proxy.
     */
    fun post(url: String?): PostRequest {
        return CustomPostRequest(url)
    }

    /**
     * Declared as an operator, so callers write HttpManager[path], as HttpRes.requestGet does.
     */
    operator fun get(url: String?): GetRequest {
        return CustomGetRequest(url)
    }

    fun cancelAll() {

    }

    class UnSafeHostnameVerifier(
        private val host: String
    ) : HostnameVerifier {
        override fun verify(hostname: String, session: SSLSession): Boolean {
            HttpLog.i("############### verify $hostname $host")
            return if (host != "") {
                // Only the configured host is accepted, and its certificate must match it
                return Uri.parse(this.host).host == hostname &&
                        HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            } else false
        }

        init {
            HttpLog.i("###############　UnSafeHostnameVerifier $host")
        }
    }
}
