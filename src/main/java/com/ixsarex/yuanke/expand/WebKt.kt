/*
 * Sets up a WVJBWebView as an in-app browser and serves the JavaScript bridge calls its pages
 * make: opening or closing web screens, copying text, reading VIP and login data, and starting
 * WeChat or Alipay payments. initWeb configures the view and registers every name from
 * registerParameter, so each bridge call is forwarded with its handler name to the supplied
 * WebJavascriptBridgeInter; callbackResult dispatches such calls by name. A VIP purchase runs
 * bizorder and then makePay, and a later verifyIAP runs queryPay. These three share the top-level
 * orderid, which bizorder sets or clears and queryPay overwrites with the server's value.
 */
package com.ixsarex.yuanke.expand

import android.app.ProgressDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.hjq.toast.ToastUtils
import com.ixsarex.yuanke.Constant
import com.ixsarex.yuanke.YKApplication
import com.ixsarex.yuanke.base.BaseWebviewActivity
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.event.EventMassage
import com.ixsarex.yuanke.model.Order
import com.ixsarex.yuanke.model.QueryPay
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.model.VipInfo
import com.ixsarex.yuanke.model.Wechatpay
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.utils.AppManager
import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.LogUtils
import com.ixsarex.yuanke.utils.SPUtils
import com.ixsarex.yuanke.utils.pay.alipay.AlipayUtil
import com.ixsarex.yuanke.utils.pay.alipay.PayResult
import com.ixsarex.yuanke.utils.pay.wx.JPay
import com.ixsarex.yuanke.utils.pay.wx.WxPayListener
import com.zhouyou.http.exception.ApiException

import java.util.HashMap

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

    /**
     * Order id of the current VIP purchase. bizorder stores the server's id, or "" on failure, and
     * makePay pays for it. queryPay skips when it is null or empty and replaces it with the id the
     * query returns.
     */
    private var orderid: String? = ""


    /**
     * Shared client for every view set up by initWeb. Each link loads in the same view instead of
     * going to another app, and returning true tells WebView the navigation was handled here.
     */
    private val webClient: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                LogUtils.d("webview:" + request.url)
                view.loadUrl(request.url.toString())
            } else {
                LogUtils.d("webview:" + request.toString())
                view.loadUrl(request.toString())
            }
            return true
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Pages with certificate errors are never loaded
            handler.cancel()
        }
    }


/**
 * Caching is turned off (LOAD_NO_CACHE, no app cache), so every load goes to the network.
 * JavaScript, DOM storage and databases stay on, and file access is off. Handlers are registered
 * before loadUrl, so the first page can already call them.
 */
fun WVJBWebView.initWeb(url: String, inter: WebJavascriptBridgeInter<JSONObject, Any>) {
    val appCachePath = this.context.filesDir.absolutePath + "/webcache"
    val webSettings = this.settings
    webSettings.javaScriptEnabled = true
    webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
    webSettings.setAppCacheEnabled(false)
    webSettings.useWideViewPort = true
    webSettings.loadWithOverviewMode = true
    webSettings.javaScriptCanOpenWindowsAutomatically = true
    webSettings.allowFileAccess = false
    webSettings.setAppCachePath(appCachePath)
    webSettings.setSupportZoom(true)
    webSettings.domStorageEnabled = true
    webSettings.databaseEnabled = true
    webSettings.blockNetworkImage = false
    // Mixed content (HTTP resources on an HTTPS page) is blocked only on SDK levels above
    // LOLLIPOP; at or below that level the WebView default applies.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
    }
    this.setBackgroundColor(Color.WHITE)
    this.setWebViewClient(webClient)
    this.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    this.setVerticalScrollBarEnabled(false)
    register(registerParameter(), inter)
    this.loadUrl(url)
}

/**
 * Names of the bridge handlers a page may call. A name with no branch in callbackResult falls
 * through its when and does nothing there.
 */
private fun registerParameter(): List<String> {
    val registerfunctions = ArrayList<String>()
    registerfunctions.add("vipInfo")
    registerfunctions.add("userInfo")
    registerfunctions.add("appInfo")
    registerfunctions.add("copyText")
    registerfunctions.add("showLogin")
    registerfunctions.add("verifyIAP")
    registerfunctions.add("iapBuyClick")
    registerfunctions.add("openNewWebView")
    registerfunctions.add("closeWebView")
    registerfunctions.add("wxPay")
    registerfunctions.add("aliPay")
    return registerfunctions
}

private fun WVJBWebView.register(handlerNameList: List<String>, inter: WebJavascriptBridgeInter<JSONObject, Any>) {
    for (handlerName in handlerNameList) {
        // The lambda captures this iteration's handlerName, so the interface learns which handler
        // the page called; data and callback are passed on unchanged.
        this.registerHandler(handlerName) { data, callback -> inter.WVJBResponseResult(handlerName, data, callback) }
    }
}



 /**
  * Names with no branch, such as appInfo, and the empty showLogin branch never answer callback.
  * Only vipInfo, userInfo and iapBuyClick reply, and only after their checks or requests succeed.
  */
 fun WVJBWebView.callbackResult(handlerName: String, data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        LogUtils.d("$handlerName-->data:$data")
        when (handlerName) {
            "openNewWebView" -> {
                // Missing fields read as "" or false, so without isfinish the calling page stays
                // open and without showNav the title flag is false.
                val url = data.optString("url")
                val isfinish = data.optBoolean("isfinish")
                val showNav = data.optBoolean("showNav")
                val title = data.optString("title")
                val b = Bundle()
                b.putString("url", url)
                b.putString("title", title)
                b.putBoolean("showTitle", showNav)
                val intent = Intent()
                // showNav is passed to the new screen under the key showTitle.
                intent.setClass(AppManager.getAppManager().currentActivity(), BaseWebviewActivity::class.java)
                intent.putExtras(b)
                AppManager.getAppManager().currentActivity().startActivity(intent)
                // onBackPressed goes to whatever activity currentActivity() returns after
                // startActivity has been called.
                if (isfinish) {
                    AppManager.getAppManager().currentActivity().onBackPressed()
                }
            }
            "closeWebView" -> AppManager.getAppManager().currentActivity().onBackPressed()
            "copyText" -> {
                // A missing full field copies an empty string over the clipboard contents.
                val fullText = data.optString("full")
                val cm = YKApplication.get().applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // 将文本内容放到系统剪贴板里。
                cm.text = fullText
            }
            "vipInfo" -> {
                vipinfo(callback)
            }


            "showLogin" -> {
            }
            "wxPay" -> {
                // The whole bridge payload is parsed as Wechatpay. If parsing throws, the error is
                // logged and every pay field passed below is null.
                val json = data.toString()
                val wechatpay: Wechatpay? = if (!TextUtils.isEmpty(json)) {
                    try {
                        GsonUtils.gson.fromJson(json, Wechatpay::class.java)
                    } catch (e: Exception) {
                        Log.e("GsonUtils", e.message ?: "")
                        null
                    }
                } else {
                    null
                }
                // The outcome is shown only as a toast; the page's callback is never answered for
                // wxPay.
                JPay.getIntance(AppManager.getAppManager().currentActivity()).toWxPay(wechatpay?.appid, wechatpay?.partnerid, wechatpay?.prepayid, wechatpay?.noncestr, wechatpay?.timestamp, wechatpay?.sign, object : WxPayListener {
                    override fun onPaySuccess() {
                        ToastUtils.show("支付成功")
                    }

                    override fun onPayError(error_code: Int, message: String) {
                        ToastUtils.show(message)
                    }

                    override fun onPayCancel() {
                        ToastUtils.show("支付取消")
                    }
                })
            }
            "aliPay" -> {
                val info = data.optString("info")
                AlipayUtil.getInstance().pay(AppManager.getAppManager().currentActivity(), info, true) { result: PayResult ->
                    val resultStatus = result.resultStatus
                    // A status of 9000 shows the success toast and 8000 the result-pending toast.
                    // Any other value, including null, shows the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show("支付成功")
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtils.show("支付结果确认中")
                    } else {
                        ToastUtils.show("支付失败")
                    }
                }
            }
            "verifyIAP" -> queryPay()
            "iapBuyClick" -> bizorder(data, callback)
            "userInfo" -> {
                // The login token goes only to pages of the user center's origin in the config.
                val home = Uri.parse(UserInfo.getConfig()?.url_user ?: return)
                // Here url is the WebView's current page address. A null config URL or a null page
                // URL returns without replying.
                val page = Uri.parse(url ?: return)
                // Scheme and authority (host plus any port and user info) must both match. The
                // same host over http instead of https, or on another port, is rejected, and
                // callback is never called.
                if (page.scheme != home.scheme || page.authority != home.authority) return
                val loginfo = UserInfo.getUserInfo()
                val hm = HashMap<String, String>()
                // A missing user or missing field becomes an empty string, so a logged-out user
                // still gets all three keys.
                hm.put("loginusertoken", loginfo?.lguser_token ?: "")
                hm.put("nickname", loginfo?.lguser_nickname ?: "")
                hm.put("avatar", loginfo?.lguser_avatar ?: "")
                // Gson serializes the map and it is reparsed, so callback receives a JSONObject.
                val json = JSONObject(GsonUtils.toJson(hm))
                callback.onResult(json)
            }
        }
    }


    /**
     * Fetches VIP status and copies its redvip flag into the cached user. That user is saved back
     * under the UserInfo key, and the page is answered with only redvipExpireDate. If the request
     * fails, callback is not called.
     */
    private fun vipinfo(callback: WVJBWebView.WVJBResponseCallback<Any>) {
        HttpRes.requestGet("api/v1/vipInfo", null, object : CustomCallBack<VipInfo>() {
            override fun onSuccess(data: VipInfo) {
                val info = UserInfo.getUserInfo()
                if (info != null) {
                    info.redvip = data.redvip
                }
                SPUtils.getInstance().put("UserInfo", GsonUtils.toJson(info))
                callback.onResult(data.redvipExpireDate)
            }

        })
    }

    /**
     * Shows a loading dialog and creates a redvip order whose biz_id is the page's buy field. A
     * non-empty order id continues to makePay with the original payload and callback. An empty id
     * only closes the dialog, and the page gets no answer.
     */
    private fun bizorder(json: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        val wxProgressDialog = ProgressDialog.show(AppManager.getAppManager().currentActivity(), "", "加载中...")
        val bizid = json.optString("buy")
        val map = HashMap<String, String>()
        map.put("biz_type", "redvip")
        map.put("biz_id", bizid)
        HttpRes.requestPost("api/v1/bizorder", map, object : CustomCallBack<Order>() {
            override fun onSuccess(data: Order) {
                orderid = data.order_id
                wxProgressDialog?.dismiss()
                if (orderid.isNullOrEmpty()){
                    return
                }
                makePay(json, callback)
            }

            override fun onError(e: ApiException) {
                super.onError(e)
                // A later verifyIAP must not query an earlier order.
                orderid = ""
                wxProgressDialog?.dismiss()
            }

        })
    }

    /**
     * Requests WeChat pay parameters for orderid and launches the payment. callback.onResult(data)
     * runs right after toWxPay, so it echoes the page's payload before the payment outcome is
     * known; that outcome appears only as a toast.
     */
    private fun makePay(data:JSONObject,callback: WVJBWebView.WVJBResponseCallback<Any>) {
        val map = HashMap<String, String?>()
        map.put("order_id", orderid)
        map.put("type", "wechatpay")
        HttpRes.requestGet("api/v1/makePay", map, object : CustomCallBack<Wechatpay>() {
            override fun onSuccess(wechatpay: Wechatpay) {
                JPay.getIntance(AppManager.getAppManager().currentActivity()).toWxPay(wechatpay.appid, wechatpay.partnerid, wechatpay.prepayid, wechatpay.noncestr, wechatpay.timestamp, wechatpay.sign, object : WxPayListener {
                    override fun onPaySuccess() {
                        ToastUtils.show("支付成功")
                    }

                    override fun onPayError(error_code: Int, message: String) {
                        ToastUtils.show(message)
                    }

                    override fun onPayCancel() {
                        ToastUtils.show("支付取消")
                    }
                })
                callback.onResult(data)
            }

            override fun onError(e: ApiException) {
                super.onError(e)
            }

        })
    }

    /**
     * Handles verifyIAP. It does nothing until bizorder has stored an order id; otherwise it shows
     * a querying dialog and asks the server about orderid.
     */
    private fun WVJBWebView.queryPay() {
        if (orderid.isNullOrEmpty()) return
        val qProgressDialog = ProgressDialog.show(AppManager.getAppManager().currentActivity(), "", "查询中...")
        val map = HashMap<String, String?>()
        map.put("order_id", orderid)
        // The named reference lets the anonymous callback object call the page's handlers.
        val webView = this
        HttpRes.requestGet("api/v1/queryPay", map, object : CustomCallBack<QueryPay>() {
            override fun onSuccess(data: QueryPay) {
                qProgressDialog?.dismiss()
                // The server's order_id replaces the stored one, so later queries use it.
                orderid = data.order_id
                // is_pay 0 makes the page run showAlert. Any other value counts as paid: a VIP
                // event is posted, then the page gets loginState with "login" and then showDone.
                if (data.is_pay == 0) {
                     webView.callHandler("showAlert");
                }else {
                    EventMassage.sendEvent(EventBusEvent(Constant.EVENT_VIP_FLAG))
                    webView.callHandler("loginState", "login");
                    webView.callHandler("showDone");
                }
            }

            override fun onError(e: ApiException) {
                super.onError(e)
                qProgressDialog?.dismiss()
            }

        })
    }
