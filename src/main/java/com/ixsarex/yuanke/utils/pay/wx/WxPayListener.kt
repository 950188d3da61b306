/*
 * Callbacks through which JPay reports the outcome of a WeChat payment.
 */
package com.ixsarex.yuanke.utils.pay.wx

interface WxPayListener {
    fun onPaySuccess()

    fun onPayError(error_code: Int, message: String)

    fun onPayCancel()
}
