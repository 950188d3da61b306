/*
 * Tests of small helpers. UserInfo reads the login token, the user and the config from SPUtils
 * JSON, with missing or malformed JSON giving null. GsonUtils and MD5 are checked on null and bad
 * input, and TimeCount counts down on a TextView. A WeChat pay result is delivered through
 * WXPayEntryActivity to the listener given to JPay. Each pay round registers the listener first,
 * then launches the entry page with a response.
 */
package com.ixsarex.yuanke

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.ixsarex.yuanke.model.Login
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.MD5
import com.ixsarex.yuanke.utils.SPUtils
import com.ixsarex.yuanke.utils.TimeCount
import com.ixsarex.yuanke.utils.pay.wx.JPay
import com.ixsarex.yuanke.utils.pay.wx.WxPayListener
import com.renrolin.cloudrecitation.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import com.tencent.mm.opensdk.channel.a.a as WxCheckSum

class UtilsTest : AppTest() {
    private val sp get() = SPUtils.getInstance()

    @Test
    fun storedUserAndConfig() {
        // A fresh store has no login, user or config.
        assertFalse(UserInfo.isLogin())
        assertNull(UserInfo.getUserInfo())
        assertNull(UserInfo.getConfig())
        sp.put("loginusertoken", "lt")
        sp.put("UserInfo", """{"lguser_nickname":"小明","redvip":true,"lguser_token":"lt"}""")
        sp.put("config", """{"url_user":"https://h5.service.example/user.html"}""")
        // With the token and the user JSON stored, isLogin is true.
        assertTrue(UserInfo.isLogin())
        assertEquals("小明", UserInfo.getUserInfo()!!.lguser_nickname)
        assertTrue(UserInfo.getUserInfo()!!.redvip)
        assertEquals("https://h5.service.example/user.html", UserInfo.getConfig()!!.url_user)
        // Truncated JSON yields null rather than an exception.
        sp.put("UserInfo", "{\"redvip\":")
        sp.put("config", "[1,")
        assertNull(UserInfo.getUserInfo())
        assertNull(UserInfo.getConfig())
    }

    @Test
    fun gsonAndMd5() {
        // null serialises to "" rather than "null". MD5 gives lowercase hex, and null input gives
        // "".
        assertEquals("", GsonUtils.toJson(null))
        assertNull(GsonUtils.fromJson<Login>("{\"redvip\":tru"))
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encryptMD5("abc"))
        assertEquals("", MD5.encryptMD5(null))
    }

    @Test
    fun timeCountCountsDownThenOffersResend() {
        val tv = TextView(app)
        // 3000 ms in 1000 ms ticks: "3s" with the view disabled at once, "2s" a second later, then
        // the resend text with the view enabled.
        TimeCount(3000, 1000, tv).start()
        idle()
        assertEquals("3s", tv.text.toString())
        assertFalse(tv.isEnabled)
        idleFor(1000)
        assertEquals("2s", tv.text.toString())
        idleFor(2000)
        assertEquals("重新发送", tv.text.toString())
        assertTrue(tv.isEnabled)
    }

    @Test
    fun wechatPayResultReachesListener() {
        val got = mutableListOf<String>()
        val listener = object : WxPayListener {
            override fun onPaySuccess() { got += "ok" }
            override fun onPayError(error_code: Int, message: String) { got += "$error_code $message" }
            override fun onPayCancel() { got += "cancel" }
        }
        // 0 is success, -2 cancel and -1 failure in PayResp.
        for (code in listOf(0, -2, -1)) {
            JPay.getIntance(app).toWxPay("wx1", "p", "pp", "n", "1", "s", listener)
            // The PayResp is written into a Bundle and sent with the extras WeChat's SDK checks
            // before handing the response on.
            val resp = Bundle().also { PayResp().apply { errCode = code }.toBundle(it) }
            val page = launch(WXPayEntryActivity::class.java, Intent(app, WXPayEntryActivity::class.java).putExtras(resp)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_checksum", WxCheckSum.a(null, 1, "com.tencent.mm")))
            // The entry page finishes after each result.
            assertTrue(page.isFinishing)
        }
        // WeChat is not installed under test, so each toWxPay call reports that error first. The
        // launched response then gives its own result.
        val noWx = "${JPay.WX_NOT_INSTALLED} 未安装微信或微信版本过低"
        assertEquals(listOf(noWx, "ok", noWx, "cancel", noWx, "-1 支付失败"), got)
    }
}
