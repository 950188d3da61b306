/*
 * Hosts the bottom-navigation screen and makes sure the music PlayService is started and bound, so
 * that BaseAppHelper holds a reference to it. In initView, if BaseAppHelper has no playService
 * yet, the service is started and then bound 500 ms later. The bind goes through a
 * PlayServiceConnection, whose onServiceConnected stores the binder's service in BaseAppHelper.
 * The connection is kept in a field so onDestroy can unbind it. Back presses go through a
 * two-press check that exits only when the second press comes within 2 seconds.
 */
package com.ixsarex.yuanke.ui

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.widget.Toast

import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.utils.AppManager
import com.ixsarex.yuanke.utils.UIHandler
import com.yc.kernel.utils.VideoLogUtils
import com.yc.music.service.PlayService
import com.yc.music.tool.BaseAppHelper
import com.renrolin.cloudrecitation.R

class MainActivity: BaseActivity() {

    /**
     * Null until bindService runs; onDestroy unbinds only when it is set, so an activity destroyed
     * before the delayed bind never calls unbindService.
     */
    var mPlayServiceConnection:PlayServiceConnection?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        startCheckService()
        // Ties the bottom bar's menu items to the NavController of nav_host_fragment, so selecting
        // an item navigates to the matching destination.
        NavigationUI.setupWithNavController(findViewById<BottomNavigationView>(R.id.nav_view),
            Navigation.findNavController(this@MainActivity, R.id.nav_host_fragment))
    }

    override fun load() {
    }

    override fun onSupportNavigateUp(): Boolean {
        return Navigation.findNavController(this, R.id.nav_host_fragment).navigateUp()
    }


    //检查服务是否运行
    private fun startCheckService() {
        if(BaseAppHelper.get().playService == null) {
            startService()
            // Binding runs 500 ms after startService, unless the activity is destroyed by then.
            // Until onServiceConnected fires, BaseAppHelper's playService stays null.
            UIHandler.get().postDelayed({ if (!isDestroyed) bindService() }, 500)
        }
    }

    //启动服务
    private fun startService() {
        startService(Intent(this, PlayService::class.java))
    }

    //绑定服务
    private fun bindService() {
        val intent = Intent()
        intent.setClass(this, PlayService::class.java)
        mPlayServiceConnection = PlayServiceConnection()
        bindService(intent, mPlayServiceConnection!!, BIND_AUTO_CREATE)
    }

    class PlayServiceConnection : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            VideoLogUtils.e("onServiceConnected$name")
            // The cast throws ClassCastException if the returned binder is not a
            // PlayService.PlayBinder.
            val playService = (service as PlayService.PlayBinder).service
            BaseAppHelper.get().playService = playService
            //绑定服务成功
        }

        override fun onServiceDisconnected(name: ComponentName) {
            VideoLogUtils.e("onServiceDisconnected$name")
        }
    }

    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press always
     * gives a gap above 2000 and shows the toast.
     */
    private var firstTime: Long = 0

    fun onBack(){
        val secondTime = System.currentTimeMillis()
        // Example: presses at 10000 and 11500 ms differ by 1500, so the second press exits; a
        // press at 13000 instead gives a gap of 3000, which shows the toast again and resets the
        // time.
        if (secondTime - firstTime > 2000) {                                         //如果两次按键时间间隔大于2秒，则不退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            finish()
            AppManager.getAppManager().AppExit(this, false)
        }
    }

    override fun onBackPressed() {
        onBack()
    }

    override fun onDestroy() {
        if(mPlayServiceConnection != null){
            unbindService(mPlayServiceConnection!!)
        }
        super.onDestroy()
    }
}
