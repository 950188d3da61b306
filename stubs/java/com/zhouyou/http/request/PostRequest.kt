// Stand-in for the EasyHttp library (com.zhouyou.http), which no registry serves: POST of a body, a file upload or a form.
package com.zhouyou.http.request

import com.zhouyou.http.body.ProgressResponseCallBack
import java.io.File
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink

open class PostRequest(url: String?) : BaseRequest<PostRequest>(url) {
    private var body: RequestBody? = null
    private var filePart: MultipartBody.Part? = null

    fun requestBody(body: RequestBody): PostRequest = self { this.body = body }

    fun params(key: String, file: File, fileName: String, listener: ProgressResponseCallBack?): PostRequest = self {
        val fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        filePart = MultipartBody.Part.createFormData(key, fileName, object : RequestBody() {
            override fun contentType() = fileBody.contentType()
            override fun contentLength() = fileBody.contentLength()
            override fun writeTo(sink: BufferedSink) {
                fileBody.writeTo(sink)
                // Unlike the real library, which reports as bytes go out, this stub reports once,
                // after the whole file is written, with both counts equal to contentLength.
                listener?.onResponseProgress(contentLength(), contentLength(), true)
            }
        })
    }

    override fun toRequest(url: HttpUrl): Request.Builder {
        val part = filePart
        val requestBody = body ?: if (part != null) {
            MultipartBody.Builder().setType(MultipartBody.FORM)
                .apply { params.forEach { (k, v) -> addFormDataPart(k, v) } }.addPart(part).build()
        } else {
            FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build()
        }
        return Request.Builder().url(url).post(requestBody)
    }
}
