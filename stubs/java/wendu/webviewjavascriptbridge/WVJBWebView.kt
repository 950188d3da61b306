// Stand-in for WebViewJavascriptBridge (wendu.webviewjavascriptbridge), which no registry serves: a WebView whose
// page calls registered handlers through the "WVJBInterface" JavaScript object and receives answers by evaluateJavascript.
package wendu.webviewjavascriptbridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONException
import org.json.JSONObject

open class WVJBWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    fun interface WVJBResponseCallback<T> {
        fun onResult(result: T)
    }

    fun interface WVJBHandler {
        fun handler(data: JSONObject, callback: WVJBResponseCallback<Any>)
    }

    private val handlers = HashMap<String, WVJBHandler>()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        addJavascriptInterface(BridgeInterface(), "WVJBInterface")
    }

    fun registerHandler(handlerName: String, handler: WVJBHandler) {
        handlers[handlerName] = handler
    }

    fun callHandler(name: String) = callHandler(name, null)

    fun callHandler(name: String, data: Any?) {
        val message = JSONObject().put("handlerName", name).put("data", JSONObject.wrap(data))
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative($message)", null)
    }

    /** Called by the page; the handler runs on the main thread, and its callback must be answered there too. */
    inner class BridgeInterface {
        @JavascriptInterface
        fun call(handlerName: String, data: String?, callbackId: String?) {
            mainHandler.post {
                val handler = handlers[handlerName] ?: return@post
                val json = try {
                    JSONObject(data ?: "{}")
                } catch (e: JSONException) {
                    JSONObject()
                }
                handler.handler(json) { result ->
                    if (callbackId != null) {
                        evaluateJavascript(
                            "WebViewJavascriptBridge._handleResponse(${JSONObject.quote(callbackId)}, ${toJson(result)})",
                            null
                        )
                    }
                }
            }
        }
    }

    private fun toJson(value: Any?): String = when (val wrapped = JSONObject.wrap(value)) {
        is String -> JSONObject.quote(wrapped)
        null -> "null"
        else -> wrapped.toString()
    }
}
