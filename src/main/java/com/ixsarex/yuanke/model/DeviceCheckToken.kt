package com.ixsarex.yuanke.model

/**
 * Device Check class.
 */
data class DeviceCheckToken(
    var info : String
)
