/*
 * Returns a new random UUID string on every call.
 */
package com.ixsarex.yuanke.utils

import java.util.UUID

object SystemUtil {
    @JvmStatic
    fun getUUID(): String = UUID.randomUUID().toString()
}
