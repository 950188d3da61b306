package com.ixsarex.yuanke.utils.pay.wx

import android.content.Context
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat pay through the OpenSDK. The result comes back to WXPayEntryActivity, which hands it to
 * [onResp]; the listener of the last [toWxPay] call receives it.
 */
class JPay private constructor(context: Context) {
    private val context: Context = context.applicationContext
    private var listener: WxPayListener? = null

    /** App id of the last payment, used by WXPayEntryActivity to read the result. */
    var appId: String? = null
        private set

    fun toWxPay(
        appid: String?, partnerid: String?, prepayid: String?, noncestr: String?,
        timestamp: String?, sign: String?, listener: WxPayListener
    ) {
        this.listener = listener
        if (appid.isNullOrEmpty() || partnerid.isNullOrEmpty() || prepayid.isNullOrEmpty() ||
            noncestr.isNullOrEmpty() || timestamp.isNullOrEmpty() || sign.isNullOrEmpty()
        ) {
            listener.onPayError(WX_PAY_PARAMETERS_ERROR, "支付参数错误")
            return
        }
        appId = appid
        val api = WXAPIFactory.createWXAPI(context, appid)
        api.registerApp(appid)
        if (!api.isWXAppInstalled()) {
            listener.onPayError(WX_NOT_INSTALLED, "未安装微信或微信版本过低")
            return
        }
        val req = PayReq()
        req.appId = appid
        req.partnerId = partnerid
        req.prepayId = prepayid
        req.packageValue = "Sign=WXPay"
        req.nonceStr = noncestr
        req.timeStamp = timestamp
        req.sign = sign
        if (!api.sendReq(req)) listener.onPayError(WX_PAY_SEND_ERROR, "微信支付请求发送失败")
    }

    /** WeChat's errCode: 0 success, -2 cancelled by the user, anything else an error. */
    fun onResp(errCode: Int, errStr: String?) {
        val l = listener ?: return
        listener = null
        when (errCode) {
            BaseResp.ErrCode.ERR_OK -> l.onPaySuccess()
            BaseResp.ErrCode.ERR_USER_CANCEL -> l.onPayCancel()
            else -> l.onPayError(errCode, if (errStr.isNullOrEmpty()) "支付失败" else errStr)
        }
    }

    companion object {
        const val WX_NOT_INSTALLED = 1
        const val WX_PAY_PARAMETERS_ERROR = 2
        const val WX_PAY_SEND_ERROR = 3

        private var instance: JPay? = null

        @JvmStatic
        fun getIntance(context: Context): JPay = instance ?: JPay(context).also { instance = it }
    }
}
