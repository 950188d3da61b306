/*
 * Makes each GetRequest execute variant pass through a proxy typed as ApiResult<T> wrapping T, so
 * callers ask for T and never see the envelope. The Observable overloads use CallClazzProxy and
 * the callback overload uses CallBackProxy. HttpManager.get returns this class.
 */
package com.ixsarex.yuanke.net

import com.zhouyou.http.callback.CallBack
import com.zhouyou.http.callback.CallBackProxy
import com.zhouyou.http.callback.CallClazzProxy
import com.zhouyou.http.model.ApiResult
import com.zhouyou.http.request.GetRequest
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.lang.reflect.Type

internal class CustomGetRequest(url: String?) : GetRequest(url) {
    override fun <T> execute(type: Type): Observable<T> {
        return super.execute(object : CallClazzProxy<ApiResult<T>?, T>(type) {})
    }

    override fun <T> execute(clazz: Class<T>): Observable<T> {
        return super.execute(object : CallClazzProxy<ApiResult<T>?, T>(clazz) {})
    }

    /**
     * Returns the library's Disposable, which HttpRes adds to the shared composite so it can be
     * cancelled later.
     */
    override fun <T> execute(callBack: CallBack<T>): Disposable {
        return super.execute(object : CallBackProxy<ApiResult<T>?, T>(callBack) {})
    }

}
