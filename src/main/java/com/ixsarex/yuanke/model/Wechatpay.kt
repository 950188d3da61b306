/*
 * Serializable holder for the six fields a WeChat pay request takes.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

data class Wechatpay(
    var appid: String,
    var partnerid: String,
    var prepayid: String,
    var noncestr: String,
    var timestamp: String,
    var sign: String
) : Serializable
