/*
 * Application subclass that sets up the app's shared libraries when the process starts: the
 * iFlytek speech utility, the HTTP layer, toasts, the log level, the video player configuration
 * and music preferences. onCreate also stores this object so that code without a Context can reach
 * it through get(). The other lifecycle callbacks only log and then delegate to the superclass.
 */
package com.ixsarex.yuanke

import androidx.multidex.MultiDexApplication

import com.hjq.toast.ToastUtils
import com.iflytek.cloud.Setting
import com.iflytek.cloud.SpeechUtility
import com.ixsarex.yuanke.net.HttpManager
import com.ixsarex.yuanke.utils.LogUtils
import com.yc.kernel.utils.PlayerFactoryUtils
import com.yc.music.utils.MusicSpUtils
import com.yc.video.config.VideoPlayerConfig
import com.yc.video.player.VideoViewManager

class YKApplication : MultiDexApplication() {
    companion object {

        private var instance: YKApplication? = null

        private fun getInstance(): YKApplication {
            if (instance == null) {
                instance = YKApplication()
            }
            return instance!!
        }

        /**
         * Returns the instance that onCreate stored in the companion.
         */
        fun get(): YKApplication {
            return getInstance()
        }

    }

    override fun onCreate() {
        super.onCreate()

        // This is stored before any setup runs, so anything below that calls YKApplication.get()
        // sees this running instance.
        instance = this

        // 设置你申请的应用appid
        val param = StringBuffer()
        // The speech utility is created from a key=value parameter string, and only appid is set
        // here.
        param.append("appid=" + "YOUR_IFLYTEK_APPID")
        SpeechUtility.createUtility(this, param.toString())
        //打开讯飞日志
        Setting.setShowLog(true)


        // 网络
        HttpManager.initHttp(this)

        // 吐丝
        ToastUtils.init(this)

        // 日志输出器
        LogUtils.setDebug(false)

        //播放器配置
        var exoPlayerFactory = PlayerFactoryUtils.getPlayer(1);
        // The shared video manager gets the factory from PlayerFactoryUtils.getPlayer(1) and has
        // player logging on, while LogUtils debug output above is off.
        VideoViewManager.setConfig(
            VideoPlayerConfig.newBuilder()
                .setContext(this)
                //播放器日志开关
                .setLogEnabled(true)
                .setPlayerFactory(exoPlayerFactory)
                .build()
        )


        MusicSpUtils.init(this)

    }

    override fun onTerminate() {
        LogUtils.d("Application", "onTerminate")
        super.onTerminate()
    }

    override fun onLowMemory() {
        LogUtils.d("Application", "onLowMemory")
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        LogUtils.d("Application", "onTrimMemory")
        super.onTrimMemory(level)
    }

}
