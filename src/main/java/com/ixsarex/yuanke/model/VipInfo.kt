package com.ixsarex.yuanke.model

import java.io.Serializable

/**
 * 用户基本信息
 */
class VipInfo(
    var nickname: String,
    var avatar: String,
    var redvip: Boolean,
    var redvipExpireDate:String
) : Serializable
