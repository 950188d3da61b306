// Start runner: Robolectric stands in for the Android device. It starts the stand-in API server, lets Robolectric
// create YKApplication from the manifest, points EasyHttp at the server, does Android's part for the play service
// and the media files, launches WelcomeActivity, agrees to the privacy dialog and prints each screen's texts.
// Run it with README's start command; the test run leaves it out.
package com.ixsarex.stub

import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ixsarex.stub.server.ApiServer
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.ui.MainActivity
import com.ixsarex.yuanke.ui.WelcomeActivity
import com.ixsarex.yuanke.utils.SPUtils
import com.renrolin.cloudrecitation.R
import com.yc.music.service.PlayService
import com.zhouyou.http.EasyHttp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartRun {
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun show(screen: String, view: View) = println("== $screen: " + texts(view).joinToString(" | "))

    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun start() {
        val server = ApiServer.start()
        EasyHttp.getInstance().setBaseUrl(server.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(PlayService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayService::class.java), service.onBind(null))
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(4000, 0) }

        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        show("Welcome screen", welcome.get().window.decorView)
        val privacy = welcome.get().supportFragmentManager.fragments.filterIsInstance<DialogFragment>().first()
        show("Privacy dialog", privacy.requireView())
        privacy.requireView().findViewById<View>(R.id.tv_tongyi).performClick()
        idleUntil { server.requests().any { it["path"] == "/api/v1/token" } }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        println("== Stored from the server: config url_user=${UserInfo.getConfig()?.url_user}, " +
            "authentication=${SPUtils.getInstance().getString("authentication")}")
        val next = shadowOf(welcome.get()).nextStartedActivity
        println("== Started: ${next.component?.className}; welcome finishing: ${welcome.get().isFinishing}")
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        show("Main screen", main.get().window.decorView)
        main.destroy()
        welcome.destroy()
        server.stop()
    }
}
