// Stand-in for the EasyHttp library (com.zhouyou.http), which no registry serves: parses as the ApiResult class T with the callBack's data type.
package com.zhouyou.http.callback

import com.zhouyou.http.model.ApiResult
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class CallBackProxy<T : ApiResult<R>?, R>(val callBack: CallBack<R>) {
    internal val resultType: Type = apiResultType(javaClass, dataType(callBack.javaClass))
}

// The first type argument of the nearest parameterized superclass, e.g. List<Playinfo> for object : CustomCallBack<List<Playinfo>>().
private fun dataType(c: Class<*>): Type = generateSequence<Class<*>>(c) { it.superclass }
    .firstNotNullOfOrNull { (it.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0) } ?: Any::class.java
