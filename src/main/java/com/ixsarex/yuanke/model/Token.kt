/*
 * Data class for an access and refresh token pair, each with an Int expiry value.
 */
package com.ixsarex.yuanke.model

data class Token(
    var access_token: String,
    var expires_time: Int,
    var refresh_expires_time: Int,
    var refresh_token: String
)
