// Stand-in for the EasyHttp library (com.zhouyou.http), which no registry serves: result callbacks, called on the main thread.
package com.zhouyou.http.callback

import com.zhouyou.http.exception.ApiException

abstract class CallBack<T> {
    abstract fun onError(e: ApiException)
    abstract fun onSuccess(t: T)
}

abstract class SimpleCallBack<T> : CallBack<T>()
