// Stand-in for the Alipay SDK (com.alipay.sdk.app), which no registry serves: no payment service is available, so
// every payment answers unpaid ("4000") unless a test sets another answer.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {
    /** Returns at once with the keys resultStatus, result and memo. */
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> {
        val status = testStatus
        return if (status == null) {
            mapOf("resultStatus" to "4000", "result" to "", "memo" to "No payment service is available")
        } else {
            mapOf("resultStatus" to status, "result" to "", "memo" to "")
        }
    }

    companion object {
        private var testStatus: String? = null

        /** For tests only: later payV2 calls answer status (null restores the unpaid answer). */
        @JvmStatic
        fun answerForTest(status: String?) {
            testStatus = status
        }
    }
}
