/*
 * Builds and sends GET, JSON POST and multipart upload requests, each with the same generated
 * headers. Every returned Disposable is added to HttpManager's shared composite, so
 * cancelAllSubscription stops them all.
 */
package com.ixsarex.yuanke.net

import android.text.TextUtils
import android.util.Base64
import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.SPUtils
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.model.HttpHeaders
import io.reactivex.disposables.Disposable
import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody

object HttpRes {

    /**
     * The map is serialized with Gson into a UTF-8 JSON body, not sent as form fields.
     */
    fun <T> requestPost(apiPath:String,map: Map<String, Any>?,callBack:CustomCallBack<T>):Disposable{

        // json方式
        val content: String = GsonUtils.toJson(map)
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            content
        )

        val rxHttp = HttpManager.post(apiPath)
            .headers(gethttpHeaders())
            .requestBody(body)
        val execute: Disposable = rxHttp.execute(callBack)
        HttpManager.getCompositeDisposable().add(execute)
        return execute
    }
    /**
     * A null map is replaced by an empty one before params is called. syncRequest defaults to
     * false, and only the token refresh passes true.
     */
    fun <T> requestGet(apiPath: String,map: Map<String, String?>?,callBack: CustomCallBack<T>,syncRequest: Boolean = false):Disposable{
        val rxHttp = HttpManager[apiPath]
            .headers(gethttpHeaders())
        var params = map

        if (params ==null){
            params = HashMap()
        }
        rxHttp.params(params).syncRequest(syncRequest)

        val execute: Disposable = rxHttp.execute(callBack)
        HttpManager.getCompositeDisposable().add(execute)

        return execute
    }

    /**
     * Uses EasyHttp.post directly, not HttpManager.post, so this request skips the
     * CustomPostRequest ApiResult proxy. The Content-Type set here replaces the JSON default for
     * the upload.
     */
    fun <T> updataFile(apiPath: String,file: File,callBack: CustomCallBack<T>,syncRequest: Boolean = false):Disposable{
        val headers = gethttpHeaders()
        headers.put("Content-Type", "multipart/form-data")
        val rxHttp = EasyHttp.post(apiPath)
            .headers(headers)
            .params("file",file,file.name,null)
            .syncRequest(syncRequest)
        val execute: Disposable = rxHttp.execute(callBack)
        HttpManager.getCompositeDisposable().add(execute)
        return execute
    }
    /**
     * Read on every call, so a token stored by the refresh callback applies to the next request.
     * For token "abc" the header is "TOKEN " followed by the Base64 of "test:abc", with no line
     * breaks. Each stored value that is empty is left out.
     */
    private fun gethttpHeaders():HttpHeaders{
        val headers = HttpHeaders()
        headers.put("clientVersion", "a-202208080")
        val token = SPUtils.getInstance().getString("authentication")
        if (!TextUtils.isEmpty(token)){
            val str = "test:$token"
            val e = Base64.encodeToString(str.toByteArray(),Base64.NO_WRAP)
            val s = "TOKEN $e"
            headers.put("authentication", s)
        }
        val loginusertoken = SPUtils.getInstance().getString("loginusertoken")
        if (!TextUtils.isEmpty(loginusertoken)){
            headers.put("loginusertoken",loginusertoken)
        }
        return headers
    }
    fun cancelSubscription(disposable:Disposable?){
        // A null disposable gives a null isDisposed, which is not false, so nothing happens.
        // Otherwise it is removed only while still live, and CompositeDisposable.remove also
        // disposes it.
        disposable?.isDisposed.let { if (it == false)  HttpManager.getCompositeDisposable().remove(disposable) }
    }
    fun cancelAllSubscription(){
        // clear disposes all tracked requests but keeps the composite usable for later ones,
        // unlike dispose.
        HttpManager.getCompositeDisposable().clear()
    }
}
