package com.ixsarex.yuanke.model

/**
 * Login class.
 */
data class Login(
    var lguser_avatar: String,
    var lguser_id: String,
    var lguser_mobile: String,
    var lguser_nickname: String,
    var redvip: Boolean,
    var lguser_token: String
)
