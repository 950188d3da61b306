// Stand-in for the EasyHttp library (com.zhouyou.http), which no registry serves: every failure, with the server's,
// the HTTP or one of the codes below.
package com.zhouyou.http.exception

class ApiException(val code: Int, override val message: String?) : Exception(message) {
    companion object {
        const val PARSE_ERROR = 1001
        const val NETWORK_ERROR = 1002
    }
}
