// Stand-in for the EasyHttp library (com.zhouyou.http), which no registry serves: parses as the ApiResult class T with the given data type.
package com.zhouyou.http.callback

import com.google.gson.reflect.TypeToken
import com.zhouyou.http.model.ApiResult
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class CallClazzProxy<T : ApiResult<R>?, R>(type: Type) {
    internal val resultType: Type = apiResultType(javaClass, type)
}

// The raw class of the proxy subclass's first type argument (e.g. ApiResult), parameterized with the data type.
internal fun apiResultType(proxy: Class<*>, data: Type): Type {
    val result = (proxy.genericSuperclass as ParameterizedType).actualTypeArguments[0]
    return TypeToken.getParameterized(if (result is ParameterizedType) result.rawType else result, data).type
}
