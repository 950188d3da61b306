/*
 * Gives every API callback shared error handling, so subclasses only implement onSuccess. A 402
 * code cancels every request tracked in HttpManager's shared CompositeDisposable, then fetches a
 * new token from api/v1/token with signed common parameters and stores its access_token under
 * "authentication", where HttpRes reads it when building headers. A 401 code also cancels
 * everything, then posts a login event instead of refreshing. Any other code shows the exception
 * message as a toast.
 */
package com.ixsarex.yuanke.net

import com.hjq.toast.ToastUtils
import com.ixsarex.yuanke.Constant
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.event.EventMassage
import com.ixsarex.yuanke.model.Token
import com.ixsarex.yuanke.utils.MD5
import com.ixsarex.yuanke.utils.SPUtils
import com.ixsarex.yuanke.utils.SystemUtil
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

abstract class CustomCallBack<T> : SimpleCallBack<T>() {
    val SERVICE_TOKEN_INVALID = 401//token无效
    val SERVICE_TOKEN_EXPIRED = 402//token过期

    override fun onError(e: ApiException) {

        when (e.code) {
            // The cancelled requests are not reissued here; only requests built after the new
            // token is stored carry it.
            SERVICE_TOKEN_EXPIRED -> {
                HttpRes.cancelAllSubscription()
                val map = getCommonParams()
                // Fetch a fresh token synchronously and store it
                HttpRes.requestGet(
                    "api/v1/token",
                    map,
                    object : CustomCallBack<Token>(){
                        // Nested callback of this same class, so a 402 or 401 on the token call
                        // itself goes through this same when block again.
                        override fun onSuccess(token: Token) {
                            SPUtils.getInstance().put("authentication", token.access_token)
                        }
                    },
                    true
                )
            }
            SERVICE_TOKEN_INVALID -> {
                HttpRes.cancelAllSubscription()

                EventMassage.sendEvent(EventBusEvent(Constant.EVENT_USER_LOGIN_CODE))
            }
            else -> {
                ToastUtils.show(e.message)
            }
        }

    }
    /**
     * The secret is used only inside the signed string and is never put into the map. The
     * timestamp is in whole seconds, so 12345678 ms becomes "12345".
     */
    private fun getCommonParams(): HashMap<String, String> {
        val nonce  = SystemUtil.getUUID()
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val appid = "test"
        val appserect = "YOUR_APP_SECRET"

        val map: HashMap<String, String> = HashMap<String, String>()
        map["appid"] = "test"
        map["nonce"] = nonce
        map["timestamp"] = timestamp
        // Keys are concatenated in a fixed order, and the MD5 result is lowercased before use, so
        // any change to the order or the case changes the sign value.
        val str = "appid=${appid}&appsercet=${appserect}&nonce=${nonce}&timestamp=${timestamp}"
        val sign = MD5.encryptMD5(str).lowercase()
        map["sign"] = sign

        return map
    }
}
