/*
 * Base for Robolectric tests. It shares one lazily started ApiServer and, before each test, resets
 * preferences, the play mode and the bound PlayService. After each test it tears down every
 * launched activity. Helpers launch activities, run the main looper, poll for background results,
 * filter recorded requests and open the main screen or the player along the path a user takes.
 */
package com.ixsarex.yuanke

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ixsarex.stub.server.ApiServer
import com.ixsarex.yuanke.ui.MainActivity
import com.ixsarex.yuanke.ui.activity.Mp3Activity
import com.ixsarex.yuanke.utils.SPUtils
import com.renrolin.cloudrecitation.R
import com.yc.music.config.PlayModeEnum
import com.yc.music.service.PlayService
import com.yc.music.tool.BaseAppHelper
import com.yc.music.utils.MusicSpUtils
import com.zhouyou.http.EasyHttp
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** Robolectric hosts the app; the stand-in API server answers on loopback, as README's start command does. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        /**
         * Started on first access and then shared by every test in the JVM; each test clears its
         * request log instead of restarting it.
         */
        val server: ApiServer by lazy { ApiServer.start() }
        /**
         * Duration in milliseconds that ShadowMediaPlayer reports for every track; the 100 passed
         * next to it is the preparation delay.
         */
        const val TRACK_MS = 3000
    }

    val app: Application get() = RuntimeEnvironment.getApplication()
    lateinit var service: PlayService
    private val started = mutableListOf<ActivityController<*>>()

    @Before
    fun startHost() {
        EasyHttp.getInstance().setBaseUrl(server.baseUrl())
        SPUtils.getInstance().clear()
        MusicSpUtils.getInstance("yc").put("play_mode", PlayModeEnum.LOOP.value())
        // Cleared so a test can observe MainActivity binding the service afresh.
        BaseAppHelper.get().playService = null
        server.requests().clear()
        service = Robolectric.buildService(PlayService::class.java).create().get()
        // Binding to PlayService hands back the binder of the service built above, so activities
        // share that one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlayService::class.java), service.onBind(null))
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(TRACK_MS, 100) }
    }

    @After
    fun stopHost() {
        // Reversed so the most recently launched activity is torn down first; runCatching keeps
        // one failed teardown from skipping the rest.
        started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        idle()
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { started += it }.setup().get()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets background HTTP work finish and its results reach the main thread. */
    fun until(done: () -> Boolean) {
        // Up to 500 rounds with a 10 ms sleep each, so about five seconds of waiting before the
        // test fails.
        repeat(500) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    fun requested(path: String) = server.requests().filter { it["path"] == path }

    fun login() = SPUtils.getInstance().put("authentication", server.issueToken())

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Advances the main looper by 700 ms so delayed work posted by the click gets to run.
        idleFor(700)
    }

    fun openMain(): MainActivity = launch(MainActivity::class.java).also { idleFor(600) }

    fun openPlayer(): Mp3Activity {
        login()
        val main = openMain()
        main.findViewById<View>(R.id.but).performClick()
        val player = launch(Mp3Activity::class.java, shadowOf(main).nextStartedActivity)
        // Polls until tv_3 shows text, then lets 300 ms of posted work run before returning the
        // player.
        until { player.findViewById<TextView>(R.id.tv_3).text.isNotEmpty() }
        idleFor(300)
        return player
    }
}
