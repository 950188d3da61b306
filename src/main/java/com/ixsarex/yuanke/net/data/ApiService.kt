/*
 * Relative endpoint paths as compile-time constants, passed to HttpRes.requestGet for the token
 * and config fetches.
 */
package com.ixsarex.yuanke.net.data

object ApiService {

    const val token = "api/v1/token"
    const val config = "api/v1/config"
    const val vipInfo = "api/v1/vipInfo"
    const val queryPay = "api/v1/queryPay"
    const val makePay = "api/v1/makePay"
    const val bizorder = "api/v1/bizorder"
}
