// Stand-in for the EasyHttp library (com.zhouyou.http), which no registry serves: GET with params as the query string.
package com.zhouyou.http.request

import okhttp3.HttpUrl
import okhttp3.Request

open class GetRequest(url: String?) : BaseRequest<GetRequest>(url) {
    override fun toRequest(url: HttpUrl): Request.Builder {
        val builder = url.newBuilder()
        params.forEach { (k, v) -> builder.addQueryParameter(k, v) }
        return Request.Builder().url(builder.build())
    }
}
