// Stand-in for the EasyHttp library (com.zhouyou.http), which no registry serves: request headers.
package com.zhouyou.http.model

class HttpHeaders {
    internal val map = LinkedHashMap<String, String>()

    fun put(key: String, value: String) {
        map[key] = value
    }
}
