/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as lowercase hex, 32
 * characters long; a null input gives an empty string.
 */
package com.ixsarex.yuanke.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object MD5{
    fun encryptMD5(value:String?):String{
        val strBuf = StringBuffer("")
        if (null != value) {
            try {
                val md5 = MessageDigest.getInstance("MD5")
                md5.update(value.toByteArray())
                val byteArray = md5.digest()
                for (i in byteArray.indices) {
                    var num = byteArray[i].toInt()
                    // Bytes are signed, so -1 becomes 255 (ff) before formatting.
                    if (num < 0) {
                        num += 256
                    }
                    // A leading zero keeps every byte two digits wide, e.g. 10 becomes 0a rather
                    // than a.
                    if (num < 16) {
                        strBuf.append("0")
                    }
                    strBuf.append(Integer.toHexString(num))
                }
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }

        }
        return strBuf.toString()
    }
}
