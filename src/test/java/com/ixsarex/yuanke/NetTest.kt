/*
 * Checks the HTTP layer against the test server. It covers headers, query encoding, JSON bodies
 * and file upload. It also covers token renewal, unknown tokens, server error messages, host name
 * checks and the retry path for an unreachable server. Results arrive through CustomCallBack
 * subclasses, whose onSuccess stores the parsed model in a variable that until polls.
 */
package com.ixsarex.yuanke

import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.model.Order
import com.ixsarex.yuanke.model.VipInfo
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpManager
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.utils.SPUtils
import com.zhouyou.http.EasyHttp
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.ServerSocket
import java.security.cert.CertificateFactory
import java.util.Base64
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSession

class NetTest : AppTest() {
    /**
     * Collects every EventBusEvent code posted while this object is registered.
     */
    class Bus {
        val codes = mutableListOf<Int>()
        @Subscribe fun on(e: EventBusEvent) { codes += e.code }
    }

    private var vip: VipInfo? = null
    /**
     * GET without parameters whose success stores the VIP info in vip.
     */
    private fun vipCall() = HttpRes.requestGet("api/v1/vipInfo", null, object : CustomCallBack<VipInfo>() {
        override fun onSuccess(t: VipInfo) { vip = t }
    })
    private val sp get() = SPUtils.getInstance()
    private val toast get() = ShadowToast.getTextOfLatestToast()

    @Test
    fun headersQueryAndJsonBodyReachServer() {
        val token = server.issueToken()
        sp.put("authentication", token)
        sp.put("loginusertoken", "vip-user-token")
        var order: Order? = null
        // Query values include a space and non-ASCII text to check percent-encoding.
        HttpRes.requestGet("api/v1/vipInfo", mapOf("page" to "2", "q" to "春 晓"), object : CustomCallBack<VipInfo>() {
            override fun onSuccess(t: VipInfo) { vip = t }
        })
        // linkedMapOf keeps insertion order, which the exact JSON string compared below depends
        // on.
        HttpRes.requestPost("api/v1/bizorder", linkedMapOf("biz_type" to "redvip", "biz_id" to "v1"), object : CustomCallBack<Order>() {
            override fun onSuccess(t: Order) { order = t }
        })
        until { vip != null && order != null }
        assertEquals("2030-12-31", vip!!.redvipExpireDate)
        val get = requested("/api/v1/vipInfo").single()
        val post = requested("/api/v1/bizorder").single()
        for (r in listOf(get, post)) {
            assertEquals("a-202208080", r["clientversion"])
            // The expected value is TOKEN followed by the Base64 of the word test, a colon and the
            // issued token.
            assertEquals("TOKEN " + Base64.getEncoder().encodeToString("test:$token".toByteArray()), r["authentication"])
            assertEquals("vip-user-token", r["loginusertoken"])
        }
        // A space becomes %20 rather than a plus, and each non-ASCII character becomes its
        // percent-encoded UTF-8 bytes.
        assertEquals("page=2&q=%E6%98%A5%20%E6%99%93", get["query"])
        assertEquals("POST", post["method"])
        assertEquals("""{"biz_type":"redvip","biz_id":"v1"}""", post["body"])
    }

    @Test
    fun uploadStoresFile() {
        login()
        // 5000 bytes of a repeating pattern, so a truncated or reordered upload fails the byte
        // comparison.
        val f = File(app.cacheDir, "rec.pcm").apply { writeBytes(ByteArray(5000) { (it * 7).toByte() }) }
        var got: Map<String, Any>? = null
        HttpRes.updataFile("api/v1/upload", f, object : CustomCallBack<Map<String, Any>>() {
            override fun onSuccess(t: Map<String, Any>) { got = t }
        })
        until { got != null }
        assertEquals("rec.pcm", got!!["name"])
        assertArrayEquals(f.readBytes(), File(server.uploadsDir(), "rec.pcm").readBytes())
    }

    @Test
    fun expiredTokenIsRenewed() {
        // Issued and then marked expired on the server before any request uses it.
        val old = server.issueToken().also { server.expire(it) }
        sp.put("authentication", old)
        vipCall()
        // Waits until a new, non-empty token replaces the expired one in preferences.
        until { sp.getString("authentication").let { it.isNotEmpty() && it != old } }
        // Exactly one renewal request shows the renewal is not repeated.
        assertEquals(1, requested("/api/v1/token").size)
    }

    @Test
    fun unknownTokenCancelsAndPosts999OtherCodesToast() {
        val bus = Bus()
        EventBus.getDefault().register(bus)
        try {
            sp.put("authentication", "unknown")
            vipCall()
            // Two calls with an unknown token, checked below to leave no pending disposables.
            vipCall()
            until { bus.codes.isNotEmpty() }
            assertEquals(0, HttpManager.getCompositeDisposable().size())
            // An unknown token produces an event, not a toast.
            assertNull(toast)
            login()
            sp.put("loginusertoken", "nobody-token")
            vipCall()
            // With a valid token but an unknown user, the server's message is toasted.
            until { toast == "user not found" }
            // Only one 999 event arrives despite two unknown-token calls, and none comes from the
            // user-not-found error.
            assertEquals(listOf(999), bus.codes)
        } finally {
            EventBus.getDefault().unregister(bus)
        }
    }

    @Test
    fun hostnameVerifierAcceptsOnlyConfiguredHost() {
        // self-signed, SAN: api.service.example, e.example, other.example
        val der = Base64.getDecoder().decode("MIIBjzCCATagAwIBAgIJAO8qJNvwyZHnMAoGCCqGSM49BAMCMB4xHDAaBgNVBAMTE2FwaS5zZXJ2aWNlLmV4YW1wbGUwIBcNMjYxMjE3MTAxMDAyWhgPMjEyNjExMjMxMDEwMDJaMB4xHDAaBgNVBAMTE2FwaS5zZXJ2aWNlLmV4YW1wbGUwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARkoHQnm1Ssy7stepS7MXki2aQH2qKgFYZ/r4jYf40b8QnkuFOBeIjCrHfatpgURn6lscUDxeecZ07vrjNhSkl6o1swWTAdBgNVHQ4EFgQUNGQx/Oae7Y8xtpEj8a6Dro6V14MwOAYDVR0RBDEwL4ITYXBpLnNlcnZpY2UuZXhhbXBsZYIJZS5leGFtcGxlgg1vdGhlci5leGFtcGxlMAoGCCqGSM49BAMCA0cAMEQCIHPHc224raageey88Yi0OXH8P0DFhU1xIHGdUH3U8RJ5AiAAh5fKFbEb7JqvyFxOhVygHUTSVvb4oCrWVShvBD/Y+Q==")
        val cert = CertificateFactory.getInstance("X.509").generateCertificate(der.inputStream())
        // The proxy SSLSession answers getPeerCertificates with the test certificate and returns
        // null for every other method.
        val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SSLSession::class.java)) { _, m, _ ->
            if (m.name == "getPeerCertificates") arrayOf(cert) else null
        } as SSLSession
        // Built from a base URL; other.example is rejected below even though the certificate lists
        // it, so a name must also match the configured host.
        val v = HttpManager.UnSafeHostnameVerifier("https://api.service.example/")
        assertTrue(v.verify("api.service.example", session))
        assertFalse(v.verify("other.example", session))
        assertFalse(v.verify("", session))
        // An empty configured URL rejects every host.
        assertFalse(HttpManager.UnSafeHostnameVerifier("").verify("api.service.example", session))
        assertFalse("a substring of the configured host is accepted", v.verify("e.example", session))
    }

    @Test
    fun unreachableServerIsToastedAfterTheRetries() {
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening on it.
        val port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val ts = TestScheduler()
        // Sends computation-scheduler work, such as timed delays, to a TestScheduler so the test
        // can skip time.
        RxJavaPlugins.setComputationSchedulerHandler { ts }
        try {
            EasyHttp.getInstance().setBaseUrl("http://127.0.0.1:$port/")
            login()
            vipCall()
            until {
                // Each poll skips 10 seconds of scheduler time, so any delayed retry fires at
                // once.
                ts.advanceTimeBy(10, TimeUnit.SECONDS)
                toast == "network error"
            }
        } finally {
            // Restores the default schedulers so later tests are unaffected.
            RxJavaPlugins.reset()
        }
    }
}
