/*
 * Robolectric tests of start-up through WelcomeActivity. They cover the application singleton and
 * toasts, and a privacy dialog that appears until the user agrees, with agreement kept as
 * "Privacy_url" in SPUtils. Only after agreement does launch request /api/v1/config and fetch a
 * signed token. MainActivity opens about two seconds after launch, even when the token request
 * fails. privacyDialog finds the first DialogFragment the activity holds, or null.
 */
package com.ixsarex.yuanke

import android.view.View
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.ui.MainActivity
import com.ixsarex.yuanke.ui.WelcomeActivity
import com.ixsarex.yuanke.utils.MD5
import com.ixsarex.yuanke.utils.SPUtils
import com.renrolin.cloudrecitation.R
import com.yc.music.utils.MusicSpUtils
import com.zhouyou.http.EasyHttp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class StartUpTest : AppTest() {
    private fun privacyDialog(a: WelcomeActivity) =
        a.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()

    @Test
    fun appStartsAndShowsWelcome() {
        assertSame(app, YKApplication.get())
        // A key never written gives back the default.
        assertEquals(-1, MusicSpUtils.getInstance("yc").getInt("unset", -1))
        com.hjq.toast.ToastUtils.show("ready")
        idle()
        assertEquals("ready", ShadowToast.getTextOfLatestToast())
        val welcome = launch(WelcomeActivity::class.java)
        assertTrue(welcome.window.decorView.isShown)
        assertFalse(welcome.isFinishing)
    }

    @Test
    fun privacyDialogAsksOnceAndAgreementIsKept() {
        val first = launch(WelcomeActivity::class.java)
        idle()
        val dialog = privacyDialog(first)!!
        val page = dialog.requireView().findViewById<WebView>(R.id.wv_question)
        // The dialog's WebView loads the privacy page.
        assertEquals("http://privacy.example/static/privacy220518.html", shadowOf(page).lastLoadedUrl)
        // Cancelling finishes the activity, stores no agreement and sends no config request.
        dialog.requireView().findViewById<View>(R.id.tv_cancel).performClick()
        idle()
        assertTrue(first.isFinishing)
        assertFalse(SPUtils.getInstance().contains("Privacy_url"))
        assertTrue(requested("/api/v1/config").isEmpty())

        // With nothing stored, a second launch asks again. Agreeing stores true, closes the dialog
        // and triggers the config request.
        val second = launch(WelcomeActivity::class.java)
        idle()
        privacyDialog(second)!!.requireView().findViewById<View>(R.id.tv_tongyi).performClick()
        idle()
        assertTrue(SPUtils.getInstance().getBoolean("Privacy_url"))
        assertNull(privacyDialog(second))
        until { requested("/api/v1/config").isNotEmpty() }

        // Once agreement is stored there is no dialog, and the config is still requested on each
        // launch, two in all.
        val third = launch(WelcomeActivity::class.java)
        idle()
        assertNull(privacyDialog(third))
        until { requested("/api/v1/config").size == 2 }
    }

    @Test
    fun startUpStoresConfigAndTokenThenOpensMain() {
        SPUtils.getInstance().put("Privacy_url", true)
        val welcome = launch(WelcomeActivity::class.java)
        until { SPUtils.getInstance().getString("authentication").isNotEmpty() && UserInfo.getConfig() != null }
        assertEquals("https://h5.service.example/user.html", UserInfo.getConfig()!!.url_user)
        // Splits the token request's query into a map on "&" and the first "=".
        val q = requested("/api/v1/token").single()["query"]!!.split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        assertEquals("test", q["appid"])
        // The sign is the MD5 of the four parameters in alphabetical key order, using the nonce
        // and timestamp the request itself sent.
        assertEquals(MD5.encryptMD5("appid=test&appsercet=YOUR_APP_SECRET&nonce=${q["nonce"]}&timestamp=${q["timestamp"]}"), q["sign"])
        // MainActivity has not started after a further 1900 ms but has started 200 ms later.
        idleFor(1900)
        assertNull(shadowOf(welcome).nextStartedActivity)
        idleFor(200)
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun failedTokenRequestStillOpensMain() {
        SPUtils.getInstance().put("Privacy_url", true)
        // Pointing the base URL at an unserved path makes the token request fail.
        EasyHttp.getInstance().setBaseUrl(server.baseUrl() + "missing/")
        val welcome = launch(WelcomeActivity::class.java)
        until { requested("/missing/api/v1/token").isNotEmpty() }
        // Gives the failed response time to come back before the looper is advanced.
        Thread.sleep(200)
        idleFor(2100)
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        // After a failure no token is stored, yet MainActivity still opens.
        assertEquals("", SPUtils.getInstance().getString("authentication"))
    }
}
