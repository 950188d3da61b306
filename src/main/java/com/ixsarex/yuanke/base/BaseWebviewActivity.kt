/*
 * Generic screen that shows a page given through intent extras in a WVJBWebView with a JavaScript
 * bridge. getData reads showTitle, title and url, shows or hides the title bar, and loads the
 * page. Every bridge call is handed to callbackResult. Back, from the system or the left arrow,
 * steps through web history before it closes the activity.
 */
package com.ixsarex.yuanke.base

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixsarex.yuanke.expand.WebJavascriptBridgeInter
import com.ixsarex.yuanke.expand.callbackResult
import com.ixsarex.yuanke.expand.initWeb
import com.ixsarex.yuanke.utils.LogUtils
import com.renrolin.cloudrecitation.R

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

class BaseWebviewActivity : BaseActivity() {
    private val REQUEST_CODE_SELECT: Int = 17

    override fun getLayoutId(): Int {
        return R.layout.base_webview
    }

    override fun getData() {
        // A missing showTitle defaults to false and hides the bar. A missing url is loaded as an
        // empty string.
        var showTitle = intent.getBooleanExtra("showTitle", false)
        var title = intent.getStringExtra("title")
        var url = intent.getStringExtra("url")

        LogUtils.d("webview接收->title:"+ title + " ,url:"+ url)

        if (showTitle) {
            findViewById<LinearLayout>(R.id.status_bar).visibility = View.VISIBLE;
            findViewById<TextView>(R.id.tv_title).setText(title);
        } else {
            findViewById<LinearLayout>(R.id.status_bar).visibility = View.GONE;
        }


        val webview = findViewById<WVJBWebView>(R.id.mWebview)
        // Each call from the page, whatever its handler name, is passed to callbackResult with its
        // JSON data and reply callback.
        webview.initWeb(
            url?:"", object :
                WebJavascriptBridgeInter<JSONObject, Any> {
                override fun WVJBResponseResult(
                    handlerName: String,
                    data: JSONObject,
                    callback: WVJBWebView.WVJBResponseCallback<Any>
                ) {
                    webview.callbackResult(handlerName, data, callback)

                }
            })
    }


    override fun initView(savedInstanceState: Bundle?) {
        // This activity is the arrow's click listener, and the arrow is handled in onLazyClick
        // below.
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_left).visibility = View.VISIBLE
    }

    override fun load() {
    }

    override fun onBackPressed() {
        // Pages visited inside the web view are popped first. The activity closes only when no web
        // history remains.
        if (findViewById<WVJBWebView>(R.id.mWebview).canGoBack()) {
            findViewById<WVJBWebView>(R.id.mWebview).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onLazyClick(v: View) {
        when (v.id) {
            R.id.iv_left -> {
                // The arrow behaves exactly like the system back button.
                onBackPressed()
            }
        }
    }


    /**
     * Turns on EventBus registration from BaseActivity, so events reach the base receive hooks,
     * which this class leaves as no-ops.
     */
    override fun getRegisterEventBus(): Boolean {
        return true
    }


    override fun onDestroy() {

        // The web view is released before super.onDestroy unregisters from EventBus and calls
        // AppManager.
        val mWebview = findViewById<WVJBWebView>(R.id.mWebview)
        if (mWebview != null) {
            mWebview.destroy()
        }
        findViewById<WVJBWebView>(R.id.mWebview).removeAllViews()
        findViewById<WVJBWebView>(R.id.mWebview).destroy()
        super.onDestroy()
    }
}
