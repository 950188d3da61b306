/*
 * Shows a privacy-policy dialog on first launch, then fetches config and, if needed, an access
 * token before opening MainActivity. A saved Privacy_url flag skips the dialog. Otherwise the
 * dialog's web view loads the policy page. The agree button runs load and saves the flag, and the
 * cancel button routes to onBackPressed. load always starts the config request and asks for a
 * token only when no authentication value is stored. A successful token request, a failed one, or
 * a token that is already stored all lead to jumMain, which opens MainActivity after 2 seconds and
 * finishes this screen.
 */
package com.ixsarex.yuanke.ui

import android.graphics.Color
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.flyco.roundview.RoundTextView
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.expand.clickWithTrigger
import com.ixsarex.yuanke.model.Config
import com.ixsarex.yuanke.model.Token
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.net.data.ApiService
import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.LogUtils
import com.ixsarex.yuanke.utils.SPUtils
import com.ixsarex.yuanke.utils.UIHandler
import com.ixsarex.yuanke.widget.dialog.fragment.CommonDialog
import com.ixsarex.yuanke.widget.dialog.fragment.ViewHolder
import com.renrolin.cloudrecitation.R
import com.zhouyou.http.exception.ApiException

import wendu.webviewjavascriptbridge.WVJBWebView

class WelcomeActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_welcome
    }

    override fun initView(savedInstanceState: Bundle?) {
      showPrivacy()
    }

    fun showPrivacy(){
        // Defaults to false, so the dialog appears on a fresh install or after the preferences are
        // cleared.
        val privacy = SPUtils.getInstance().getBoolean("Privacy_url", false)
        if(!privacy){
            CommonDialog
                .newInstance()
                .setLayoutId(R.layout.layout_privacy)
                .setConvertListener { holder, dialog ->
                    val mWvJbWebView: WVJBWebView = holder.getView(R.id.wv_question)
                    // JavaScript, window opening and DOM storage are enabled for the policy page,
                    // while file access is turned off.
                    val settings: WebSettings = mWvJbWebView.settings
                    settings.javaScriptEnabled = true
                    settings.javaScriptCanOpenWindowsAutomatically = true
                    settings.allowFileAccess = false
                    settings.setSupportZoom(true)
                    settings.domStorageEnabled = true
                    settings.blockNetworkImage = false
                    mWvJbWebView.setBackgroundColor(Color.WHITE);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        // Blocks HTTP subresources inside HTTPS pages; because the check is
                        // strictly greater than LOLLIPOP, this applies only from API 22 up.
                        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                    }
                    mWvJbWebView.isVerticalScrollBarEnabled = false
                    mWvJbWebView.loadUrl("http://privacy.example/static/privacy220518.html")
                    val tv_tongyi: RoundTextView = holder.getView(R.id.tv_tongyi)
                    val tv_cancel: RoundTextView = holder.getView(R.id.tv_cancel)
                    tv_tongyi.clickWithTrigger {
                        // Agreeing starts loading, saves the flag so later launches go straight to
                        // load, and then closes the dialog.
                        load()
                        SPUtils.getInstance().put("Privacy_url", true)
                        dialog.dismiss()
                    }
                    tv_cancel.clickWithTrigger {
                        // Declining calls the activity's back handling; the dialog itself is not
                        // dismissed here.
                        this@WelcomeActivity.onBackPressed()
                    }

                    mWvJbWebView.webViewClient = object : WebViewClient() {
                        // Every link is loaded into this same web view, and returning true keeps
                        // the system from opening it elsewhere.
                        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                LogUtils.d("webview:" + request.url)
                                view.loadUrl(request.url.toString())
                            } else {
                                LogUtils.d("webview:" + request)
                                view.loadUrl(request.toString())
                            }
                            return true
                        }

                        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                            // Never proceed on certificate errors
                            handler.cancel()
                            super.onReceivedSslError(view, handler, error)
                        }

                        // The platform calls this callback from M onward only.
                        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                            // Only a failure of the main page hides the web view; failed images or
                            // scripts leave it visible.
                            if (request.isForMainFrame) {
                                view.visibility = View.GONE
                            }
                            super.onReceivedError(view, request, error)
                        }

                        override fun onReceivedError(webView: WebView, errorCode: Int, description: String, failingUrl: String) {
                            // From M on, the request-based overload above handles errors and its
                            // super call can reach this legacy one, so returning here avoids
                            // handling the same error twice.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                return
                            }
                            webView.visibility = View.GONE
                            super.onReceivedError(webView, errorCode, description, failingUrl)
                        }
                    }

                }
                .setOutCancel(false)
                .setDimAmout(0.5f)
                .setMargin(20)
                .setGravity(Gravity.CENTER)
                .show(supportFragmentManager)
        }else{
            load()
        }
    }


    override fun load() {
        loadConfig()
        // A missing or empty stored authentication value triggers a token request with the common
        // parameters.
        if(TextUtils.isEmpty(SPUtils.getInstance().getString("authentication",""))){
            HttpRes.requestGet(ApiService.token, getCommonParams(),
                object : CustomCallBack<Token>() {
                    override fun onSuccess(data: Token) {
                        SPUtils.getInstance().put("authentication",data.access_token)
                        jumMain()
                    }
                    override fun onError(e: ApiException) {
                        super.onError(e)
                        // A failed token request still moves on to MainActivity, but no token is
                        // saved, so the next launch requests one again.
                        jumMain()
                    }
                }
            )
        }else jumMain()
    }

    private fun jumMain() {
        // Keeps the welcome screen up for 2 seconds; finish removes it, so back from MainActivity
        // does not return here.
        UIHandler.get().postDelayed({
            startActivity(MainActivity::class.java)
            finish()
        }, 2000)
    }

    private fun loadConfig(){
        // Sent with null parameters and not awaited, so MainActivity can open before the config is
        // saved; failures go to CustomCallBack's default onError.
        HttpRes.requestGet(ApiService.config, null,
            object : CustomCallBack<Config>() {
                override fun onSuccess(data: Config) {
                    // The whole Config is stored as a JSON string under the config key.
                    SPUtils.getInstance().put("config",GsonUtils.toJson(data))
                }
            }
        )
    }

}
