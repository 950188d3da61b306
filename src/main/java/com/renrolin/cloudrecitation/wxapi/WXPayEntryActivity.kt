/*
 * Activity that WeChat opens with the payment result. It builds an IWXAPI with the app id that
 * JPay recorded and lets the API dispatch the intent to onReq or onResp. Pay responses go on to
 * JPay, and every response finishes the activity.
 */
package com.renrolin.cloudrecitation.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ixsarex.yuanke.utils.pay.wx.JPay
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** Receives WeChat's pay result, hands it to JPay and closes. */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // appId is the value set by the last toWxPay call that passed the parameter check; it is
        // null if none has run in this process.
        api = WXAPIFactory.createWXAPI(this, JPay.getIntance(this).appId)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the new result.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            JPay.getIntance(this).onResp(resp.errCode, resp.errStr)
        }
        finish()
    }
}
