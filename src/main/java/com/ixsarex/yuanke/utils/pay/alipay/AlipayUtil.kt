/*
 * Single shared instance that turns an order string into a PayResult by calling the Alipay SDK off
 * the main thread.
 */
package com.ixsarex.yuanke.utils.pay.alipay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.ixsarex.yuanke.utils.UIHandler

class AlipayUtil private constructor() {
    /** Runs PayTask.payV2 on a background thread; [callback] runs on the main thread. */
    fun pay(activity: Activity, orderInfo: String, showLoading: Boolean, callback: (PayResult) -> Unit) {
        Thread {
            // payV2 blocks until the payment flow ends, which is why it runs on its own thread.
            val map = PayTask(activity).payV2(orderInfo, showLoading)
            // A missing key becomes a null field in PayResult instead of failing.
            val result = PayResult(map["resultStatus"], map["result"], map["memo"])
            UIHandler.get().post { callback(result) }
        }.start()
    }

    companion object {
        private val instance = AlipayUtil()

        @JvmStatic
        fun getInstance(): AlipayUtil = instance
    }
}
