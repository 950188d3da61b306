/*
 * Serializable data class wrapping a single string field, info.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

data class VipUrl(
    var info: String
) : Serializable
