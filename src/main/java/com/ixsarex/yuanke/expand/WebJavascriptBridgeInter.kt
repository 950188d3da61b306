/*
 * Contract for answering a named JavaScript bridge call through its response callback.
 */
package com.ixsarex.yuanke.expand

import wendu.webviewjavascriptbridge.WVJBWebView

interface WebJavascriptBridgeInter<T, R> {
    fun WVJBResponseResult(handlerName: String, data: T, callback: WVJBWebView.WVJBResponseCallback<R>)
}
