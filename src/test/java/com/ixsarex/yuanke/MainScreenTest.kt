/*
 * Drives MainActivity and BaseWebviewActivity as a user would. It checks service binding and tab
 * navigation, the drawn colours of the bottom bar, double back to exit and the player button. It
 * also checks the bridged web tabs and the web screen's title bar and back handling.
 */
package com.ixsarex.yuanke

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixsarex.yuanke.base.BaseWebviewActivity
import com.ixsarex.yuanke.ui.MainActivity
import com.ixsarex.yuanke.ui.activity.Mp3Activity
import com.ixsarex.yuanke.utils.SPUtils
import com.renrolin.cloudrecitation.R
import com.yc.music.service.PlayService
import com.yc.music.tool.BaseAppHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import wendu.webviewjavascriptbridge.WVJBWebView
import kotlin.math.abs

class MainScreenTest : AppTest() {
    @Test
    fun bottomNavigationReachesEachTabAndThePlayServiceIsBound() {
        val main = launch(MainActivity::class.java)
        // Launching starts PlayService, but the binding only arrives after the looper runs.
        assertEquals(PlayService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertNull(BaseAppHelper.get().playService)
        idleFor(500)
        // This is the same instance AppTest registered for binding, which shows the connection
        // came through bindService.
        assertSame(service, BaseAppHelper.get().playService)
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        val controller = Navigation.findNavController(main, R.id.nav_host_fragment)
        // Home comes last so the loop also returns from another tab to the start destination.
        for (id in listOf(R.id.navigation_import, R.id.navigation_record, R.id.navigation_me, R.id.navigation_home)) {
            nav.selectedItemId = id
            idle()
            assertEquals(id, controller.currentDestination!!.id)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun everyTabShowsOnTheBarAndTheSelectedOneStandsApart() {
        val nav = openMain().findViewById<BottomNavigationView>(R.id.nav_view)
        val bar = Bitmap.createBitmap(nav.width, nav.height, Bitmap.Config.ARGB_8888).also { nav.draw(Canvas(it)) }
        // Weighted brightness on a 0 to 255 scale: pure white gives 255, pure red gives
        // 299*255/1000 = 76.
        fun luma(c: Int) = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000
        // Pixel (1,1) is taken as the background of the bar.
        val back = luma(bar.getPixel(1, 1))
        // For each item, the pixel in its column range that differs most in brightness from the
        // background stands for its icon or label colour.
        val inks = listOf(R.id.navigation_home, R.id.navigation_import, R.id.navigation_record, R.id.navigation_me).map { id ->
            val item = nav.findViewById<View>(id)
            (item.left until item.right).flatMap { x -> (0 until bar.height).map { y -> bar.getPixel(x, y) } }
                .maxBy { abs(luma(it) - back) }
        }
        // Each item must differ from the background by more than 100 brightness levels.
        inks.forEach { assertTrue(abs(luma(it) - back) > 100) }
        // Home is selected, so the strongest colour of every other item must differ from that of
        // home.
        inks.drop(1).forEach { assertNotEquals(inks[0], it) }
    }

    @Test
    fun secondBackWithinTwoSecondsExits() {
        val main = openMain()
        // The first back press only warns; a second press within the window finishes the activity.
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun homeButtonOpensThePlayer() {
        val main = openMain()
        main.findViewById<View>(R.id.but).performClick()
        // Only the start intent is checked; the player itself is not launched here.
        assertEquals(Mp3Activity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun importAndRecordTabsLoadTheirPageWithTheBridge() {
        // Only the origin of url_user counts: both tabs are expected to load the root of that
        // host.
        SPUtils.getInstance().put("config", """{"url_user":"https://www.baidu.com/user"}""")
        val main = openMain()
        for (id in listOf(R.id.navigation_import, R.id.navigation_record)) {
            main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
            idle()
            val web = main.findViewById<WVJBWebView>(R.id.mWebview)
            assertEquals("https://www.baidu.com", shadowOf(web).lastLoadedUrl)
            (shadowOf(web).getJavascriptInterface("WVJBInterface") as WVJBWebView.BridgeInterface)
                .call("userInfo", "{}", "tab$id")
            idle()
            // A separate callback id per tab shows the response came from that tab's web view.
            assertTrue(shadowOf(web).lastEvaluatedJavascript.startsWith("WebViewJavascriptBridge._handleResponse(\"tab$id\""))
        }
    }

    @Test
    fun webScreenShowsItsTitleBarAndGoesBackInHistory() {
        val intent = Intent(app, BaseWebviewActivity::class.java)
            .putExtra("url", "https://page.example/").putExtra("title", "Page").putExtra("showTitle", true)
        val titled = launch(BaseWebviewActivity::class.java, intent)
        assertEquals(View.VISIBLE, titled.findViewById<View>(R.id.status_bar).visibility)
        assertEquals("Page", titled.findViewById<TextView>(R.id.tv_title).text.toString())
        val web = titled.findViewById<WVJBWebView>(R.id.mWebview)
        assertEquals("https://page.example/", shadowOf(web).lastLoadedUrl)
        // With history available, the back arrow navigates back instead of finishing.
        shadowOf(web).setCanGoBack(true)
        click(titled, R.id.iv_left)
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(titled.isFinishing)
        // Without history, the same arrow closes the screen.
        shadowOf(web).setCanGoBack(false)
        click(titled, R.id.iv_left)
        assertTrue(titled.isFinishing)
        // Without showTitle the title bar stays hidden.
        val plain = launch(BaseWebviewActivity::class.java, Intent(app, BaseWebviewActivity::class.java).putExtra("url", "x"))
        assertEquals(View.GONE, plain.findViewById<View>(R.id.status_bar).visibility)
    }
}
