// Stand-in for the EasyHttp library (com.zhouyou.http), which no registry serves: builds and runs one request.
package com.zhouyou.http.request

import com.google.gson.Gson
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.CallBack
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.CallClazzProxy
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult
import com.zhouyou.http.model.HttpHeaders
import com.zhouyou.http.utils.HttpLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.Request

private val gson = Gson()

abstract class BaseRequest<R : BaseRequest<R>>(private val url: String?) {
    protected val params = LinkedHashMap<String, String>()
    private val headers = HttpHeaders()
    private var sync = false

    fun headers(headers: HttpHeaders): R = self { this.headers.map.putAll(headers.map) }
    fun params(params: Map<String, String?>): R = self { params.forEach { (k, v) -> if (v != null) this.params[k] = v } }
    fun syncRequest(sync: Boolean): R = self { this.sync = sync }

    open fun <T> execute(type: Type): Observable<T> = execute(object : CallClazzProxy<ApiResult<T>?, T>(type) {})
    open fun <T> execute(clazz: Class<T>): Observable<T> = execute(object : CallClazzProxy<ApiResult<T>?, T>(clazz) {})
    open fun <T> execute(callBack: CallBack<T>): Disposable = execute(object : CallBackProxy<ApiResult<T>?, T>(callBack) {})

    fun <T> execute(proxy: CallClazzProxy<out ApiResult<T>?, T>): Observable<T> = observe(proxy.resultType)

    fun <T> execute(proxy: CallBackProxy<out ApiResult<T>?, T>): Disposable {
        val callBack = proxy.callBack
        return observe<T>(proxy.resultType).subscribe({ callBack.onSuccess(it) }, { callBack.onError(it as ApiException) })
    }

    protected abstract fun toRequest(url: HttpUrl): Request.Builder

    @Suppress("UNCHECKED_CAST")
    protected fun self(block: () -> Unit): R {
        block()
        return this as R
    }

    private fun request(http: EasyHttp): Request {
        val path = url.orEmpty()
        val builder = toRequest(http.baseUrl?.let { HttpUrl.parse(it)?.resolve(path) } ?: HttpUrl.get(path))
        (http.commonHeaders.map + headers.map).forEach { (k, v) -> builder.header(k, v) }
        return builder.build()
    }

    // IOExceptions are retried after retryDelay + n * retryIncreaseDelay ms; every failure reaches the caller as ApiException.
    private fun <T> observe(type: Type): Observable<T> {
        val http = EasyHttp.getInstance()
        var source = Observable.create<String> { emitter ->
            try {
                val req = request(http)
                HttpLog.i("${req.method()} ${req.url()}")
                val call = http.client().newCall(req)
                emitter.setCancellable { call.cancel() }
                call.execute().use { response ->
                    if (!response.isSuccessful) throw ApiException(response.code(), response.message())
                    emitter.onNext(response.body()!!.string())
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                emitter.tryOnError(e)
            }
        }
        if (!sync) source = source.subscribeOn(Schedulers.io())
        val result = source.retryWhen { errors ->
            var n = 0
            errors.flatMap { e ->
                if (e is IOException && n < http.retryCount) {
                    Observable.timer(http.retryDelay + n++ * http.retryIncreaseDelay.toLong(), TimeUnit.MILLISECONDS)
                } else {
                    Observable.error<Long>(e as? ApiException ?: ApiException(ApiException.NETWORK_ERROR, "network error"))
                }
            }
        }.map<T> { body ->
            val apiResult = try {
                gson.fromJson<ApiResult<T>?>(body, type)
            } catch (e: Exception) {
                null
            } ?: throw ApiException(ApiException.PARSE_ERROR, "parse error")
            if (apiResult.code != 0) throw ApiException(apiResult.code, apiResult.msg)
            apiResult.data ?: throw ApiException(apiResult.code, "data is null")
        }
        return if (sync) result else result.observeOn(AndroidSchedulers.mainThread())
    }
}
