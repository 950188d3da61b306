/*
 * Exercises the JavaScript bridge handlers of BaseWebviewActivity by calling the WVJBInterface
 * directly with callback id cb and reading the last evaluated script for the response. It covers
 * which origin may read user info, clipboard copying, the VIP lookup, opening and closing pages,
 * both payment paths, and the order-then-verify flow against the test server.
 */
package com.ixsarex.yuanke

import android.content.ClipboardManager
import android.content.Intent
import android.webkit.WebSettings
import com.alipay.sdk.app.PayTask
import com.ixsarex.yuanke.base.BaseWebviewActivity
import com.ixsarex.yuanke.model.Login
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.SPUtils
import com.renrolin.cloudrecitation.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import wendu.webviewjavascriptbridge.WVJBWebView

class BridgeTest : AppTest() {
    private lateinit var page: BaseWebviewActivity
    private val web get() = page.findViewById<WVJBWebView>(R.id.mWebview)
    /**
     * Empty when no script has run yet, so contains checks return false instead of throwing.
     */
    private val js get() = shadowOf(web).lastEvaluatedJavascript.orEmpty()
    private val toast get() = ShadowToast.getTextOfLatestToast()
    private val noWx = "未安装微信或微信版本过低"

    private fun open(url: String = "https://h5.service.example/a.html") {
        page = launch(BaseWebviewActivity::class.java, Intent(app, BaseWebviewActivity::class.java)
            .putExtra("url", url).putExtra("title", "标题").putExtra("showTitle", true))
    }

    private fun call(name: String, data: String = "{}") {
        (shadowOf(web).getJavascriptInterface("WVJBInterface") as WVJBWebView.BridgeInterface).call(name, data, "cb")
        idle()
    }

    /**
     * Extracts the payload from a script of the form _handleResponse("cb", payload); a string
     * answer keeps its surrounding quotes.
     */
    private fun answer() = js.substringAfter("_handleResponse(\"cb\", ").removeSuffix(")")

    /**
     * Stores a Login as the UserInfo preference; its last field is the token that the bridge later
     * returns as loginusertoken.
     */
    private fun storeUser(redvip: Boolean) = SPUtils.getInstance().put("UserInfo",
        GsonUtils.toJson(Login("a.png", "7", "138", "小明", redvip, "lt-7")))

    @Test
    fun userInfoGoesOnlyToTheUserCenterOriginAndCopyText() {
        storeUser(false)
        SPUtils.getInstance().put("config", """{"url_user":"https://h5.service.example/user.html"}""")
        open("https://other.example/a.html")
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        call("userInfo")
        // From an origin other than the configured user page, userInfo sends no response at all.
        assertFalse(js.contains("_handleResponse"))
        // Moving to the host of url_user unlocks the handler even though the path differs.
        web.loadUrl("https://h5.service.example/a.html")
        call("userInfo")
        val u = JSONObject(answer())
        assertEquals(listOf("lt-7", "小明", "a.png"), listOf("loginusertoken", "nickname", "avatar").map(u::getString))
        call("copyText", """{"full":"床前明月光"}""")
        val cm = app.getSystemService(ClipboardManager::class.java)
        assertEquals("床前明月光", cm.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun vipInfoStoresRedvipAndAnswersExpiry() {
        login()
        SPUtils.getInstance().put("loginusertoken", "vip-user-token")
        storeUser(false)
        open()
        call("vipInfo")
        until { answer() == "\"2030-12-31\"" }
        // The handler also writes redvip back into the stored user and keeps its token.
        assertTrue(UserInfo.getUserInfo()!!.redvip)
        assertEquals("lt-7", UserInfo.getUserInfo()!!.lguser_token)
    }

    @Test
    fun openNewWebViewThenClose() {
        open()
        call("openNewWebView", """{"url":"https://h5.service.example/b.html","title":"B","showNav":true}""")
        val next = shadowOf(page).nextStartedActivity
        assertEquals(BaseWebviewActivity::class.java.name, next.component!!.className)
        assertEquals(listOf("https://h5.service.example/b.html", "B"), listOf(next.getStringExtra("url"), next.getStringExtra("title")))
        assertTrue(next.getBooleanExtra("showTitle", false))
        // Opening a new page leaves the current one running until closeWebView is called.
        assertFalse(page.isFinishing)
        call("closeWebView")
        assertTrue(page.isFinishing)
    }

    @Test
    fun wxPayFailsWithoutWechatAndAliPayFollowsItsAnswer() {
        open()
        call("wxPay", """{"appid":"wx1","partnerid":"p","prepayid":"pp","noncestr":"n","timestamp":"1","sign":"s"}""")
        // Robolectric has no WeChat installed, so the payment is expected to end in the
        // not-installed message, shown as a toast.
        assertEquals(noWx, toast)
        call("aliPay", """{"info":"order=1"}""")
        until { toast == "支付失败" }
        // The first Alipay call is expected to fail; presetting 9000 makes the second one succeed.
        PayTask.answerForTest("9000")
        try {
            call("aliPay", """{"info":"order=2"}""")
            until { toast == "支付成功" }
        } finally {
            // Reset in finally so the preset answer does not carry over into later tests.
            PayTask.answerForTest(null)
        }
    }

    @Test
    fun iapBuyClickPaysByWechatThenVerifyShowsAlert() {
        login()
        open()
        call("iapBuyClick", """{"buy":"vip-1"}""")
        until { toast == noWx }
        // Exactly one order request is expected, carrying biz_type redvip and the buy id as
        // biz_id.
        val order = JSONObject(requested("/api/v1/bizorder").single()["body"]!!)
        assertEquals("redvip" to "vip-1", order.getString("biz_type") to order.getString("biz_id"))
        // Payment is then requested with wechatpay as its type and fails on the device side for
        // lack of WeChat.
        assertTrue(requested("/api/v1/makePay").single()["query"]!!.contains("type=wechatpay"))
        // The bridge answers iapBuyClick by echoing the data it was called with.
        assertEquals("vip-1", JSONObject(answer()).getString("buy"))
        val orderDialog = ShadowDialog.getLatestDialog()

        call("verifyIAP")
        until { js.contains("\"handlerName\":\"showAlert\"") }
        // verifyIAP queries the order created above, whose id starts with YK.
        assertTrue(requested("/api/v1/queryPay").single()["query"]!!.startsWith("order_id=YK"))
        val queryDialog = ShadowDialog.getLatestDialog()
        // a window token (activity context) and dismissed: [order has token, order showing, query has token, query showing]
        assertEquals(listOf(true, false, true, false), listOf(orderDialog, queryDialog)
            .flatMap { listOf(it.window!!.attributes.token != null, it.isShowing) })
    }

    @Test
    fun refusedOrderMakesNoPaymentAndVerifyQueriesNoEarlierOrder() {
        login()
        open()
        call("iapBuyClick", """{"buy":"vip-1"}""")
        until { toast == noWx }
        // Clears the log so only requests from the refused order are counted.
        server.requests().clear()
        call("iapBuyClick", """{"buy":""}""")
        // An empty buy id is refused by the server, and its message is toasted.
        until { toast == "biz_id required" }
        assertTrue(requested("/api/v1/makePay").isEmpty())
        // The latest dialog is expected to be dismissed after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val shown = ShadowDialog.getShownDialogs().size
        call("verifyIAP")
        // Equal counts mean verifyIAP opened no dialog, so it did not query the order from the
        // first call.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }
}
