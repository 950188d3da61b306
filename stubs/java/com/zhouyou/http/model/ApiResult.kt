// Stand-in for the EasyHttp library (com.zhouyou.http), which no registry serves: the server's JSON envelope; code 0 is success.
package com.zhouyou.http.model

open class ApiResult<T> {
    var code = 0
    var msg: String? = null
    var data: T? = null
}
