/*
 * Loads a fixed web page into the WVJBWebView of the import layout. Each bridge message from the
 * page is passed to callbackResult with its handler name, data and callback, so the reply goes
 * back through that callback. The class is open, so it can be subclassed.
 */
package com.ixsarex.yuanke.ui.fragment

import android.os.Bundle
import com.ixsarex.yuanke.base.BaseFragment
import com.ixsarex.yuanke.expand.WebJavascriptBridgeInter
import com.ixsarex.yuanke.expand.callbackResult
import com.ixsarex.yuanke.expand.initWeb
import com.renrolin.cloudrecitation.R
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

open class ImportFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_import
    override fun load() {

    }

    override fun initView(savedInstanceState: Bundle?) {

        val mBridgeWebView = view!!.findViewById<WVJBWebView>(R.id.mWebview)
        mBridgeWebView.initWeb("https://www.baidu.com", object :
            WebJavascriptBridgeInter<JSONObject, Any> {
            override fun WVJBResponseResult(
                handlerName: String,
                data: JSONObject,
                callback: WVJBWebView.WVJBResponseCallback<Any>
            ) {
                // The web view is looked up again when each message arrives, and view!! throws if
                // the fragment's view is gone by then.
                view!!.findViewById<WVJBWebView>(R.id.mWebview).callbackResult(
                    handlerName, data, callback
                )
            }
        })

    }
}
