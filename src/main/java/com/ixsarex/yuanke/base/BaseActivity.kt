/*
 * Abstract base for the app's activities that fixes the creation order every subclass gets: window
 * setup before the layout, setContentView from getLayoutId, an immersive status bar, optional
 * EventBus registration, and then initView followed by getData. It forces portrait orientation,
 * with a reflection path for translucent or floating windows on Android O. It closes the keyboard
 * when a touch lands outside an input and tracks each activity through AppManager from creation to
 * destruction. It also builds signed common request parameters. Subclasses opt in to events
 * through getRegisterEventBus and receive them in receiveEvent and receiveStickyEvent.
 */
package com.ixsarex.yuanke.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.event.EventMassage
import com.ixsarex.yuanke.expand.OnLazyClickListener
import com.ixsarex.yuanke.utils.AppManager
import com.ixsarex.yuanke.utils.LogUtils
import com.ixsarex.yuanke.utils.MD5
import com.ixsarex.yuanke.utils.SystemUtil
import com.ixsarex.yuanke.utils.TouchEmptyCloseKeyBoardUtils
import com.ixsarex.yuanke.utils.statusBar.StatusBarUtil

import java.lang.reflect.Method
import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity :
    AppCompatActivity(),
    IViewSpecification,
    OnLazyClickListener {
    /**
     * 触摸非输入框区域收起键盘
     */
    private val mTouchEmptyCloseKeyBoardUtils: TouchEmptyCloseKeyBoardUtils by lazy {
        // Created on the first dispatched touch and reused for every later one.
        TouchEmptyCloseKeyBoardUtils()
    }

    override fun onClick(view: View?) {
        super<OnLazyClickListener>.onClick(view)
    }

    //点击非输入框隐藏输入法
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The keyboard check runs before super, so the touch still reaches the view hierarchy as
        // usual.
        this.mTouchEmptyCloseKeyBoardUtils.apply {
            autoClose(
                this@BaseActivity,
                ev
            )
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //一切初始化之前
        doBeforeSetcontentView()
        //设置contentView
        if (0 != getLayoutId()) setContentView(getLayoutId())

        /**
         * 状态栏沉浸
         */
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) { // 不支持深色状态栏文字时，改用半透明状态栏颜色
            StatusBarUtil.setStatusBarColor(
                this, Color.parseColor(
                    "#55000000"
                )
            )

        }

        //EventBus注册
        if (getRegisterEventBus()) {
            // This runs before initView and getData, so a sticky EventBusEvent posted earlier is
            // delivered right away on the main thread to receiveStickyEvent, before the subclass
            // has set up its views.
            EventMassage.register(this)
        }

        // initView runs before getData, so data loading can use the views it looks up.
        initView(savedInstanceState)
        getData()
    }

    fun startActivity(cls: Class<*>) {
        startActivity(cls, null)
    }

    fun startActivityForResult(cls: Class<*>, requestCode: Int) {
        startActivityForResult(cls, null, requestCode)
    }

    /**
     * @param cls
     * @param bundle
     */
    fun startActivityForResult(cls: Class<*>, bundle: Bundle?, requestCode: Int) {
        // Builds an explicit intent for cls and copies the bundle's extras in only when the bundle
        // is non-null.
        val intent = Intent()
        intent.setClass(this, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, requestCode)
    }

    /**
     * @param cls
     * @param bundle
     */
    fun startActivity(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent()
        intent.setClass(this, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * While the activity is registered, EventBus calls this on the main thread for each posted
     * EventBusEvent, and it only forwards the event to receiveEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusCome(event: EventBusEvent) {
        receiveEvent(event)
    }

    /**
     * Besides live posts, a sticky subscription also gets the latest sticky EventBusEvent when
     * registering. A postSticky while registered reaches both this method and onEventBusCome.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStickyEventBusCome(event: EventBusEvent) {
        receiveStickyEvent(event)
    }

    /**
     * callback method before setcontentview
     */
    private fun doBeforeSetcontentView() {
        /* Android O 下透明或浮动主题时通过反射固定方向 */
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            // fixOrientation writes portrait straight into mActivityInfo, because the
            // setRequestedOrientation override below drops the normal request in this case.
            LogUtils.i("onCreate fixOrientation when Oreo, result = " + fixOrientation())
        }
        // Paired with finishActivity in onDestroy. The no-title request that follows must come
        // before setContentView, which is why this method runs first in onCreate. The portrait
        // assignment after it goes through the overridden setRequestedOrientation.
        AppManager.getAppManager().addActivity(this)
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        //设置该Activity显示方式 （竖屏）
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * 通过反射直接将 mActivityInfo 的方向改为竖屏。
     */
    private fun fixOrientation(): Boolean {
        try {
            // Reads Activity's private mActivityInfo field. Any failure, such as a missing field,
            // is printed and returned as false, and the orientation is left unchanged.
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val activityInfo = field.get(this) as ActivityInfo
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            field.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Android O 下透明或浮动主题时不设置屏幕方向
     *
     * @param requestedOrientation 屏幕方向
     */
    override fun setRequestedOrientation(requestedOrientation: Int) {
        // Same test as in doBeforeSetcontentView. Android 8.0 throws when a translucent or
        // floating activity requests a fixed orientation, so the request is only logged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            LogUtils.i("avoid calling setRequestedOrientation when Oreo.")
            return
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    protected override fun onResume() {
        super.onResume()
    }

    protected override fun onPause() {
        super.onPause()
    }

    /**
     * 判断是否存在属性： <item name="android:windowIsTranslucent">true</item>  或者属性： <item name="android:windowBackground">@android:color/transparent</item>
     *
     * @return true 存在  false 不存在
     */
    private fun isTranslucentOrFloating(): Boolean {
        var isTranslucentOrFloating = false
        try {
            // Looks up the hidden Window styleable array and the hidden static
            // ActivityInfo.isTranslucentOrFloating(TypedArray). If either lookup fails, the catch
            // leaves the result false.
            val styleableRes: IntArray = Class.forName("com.android.internal.R\$styleable")
                .getField("Window")[null] as IntArray
            val ta: TypedArray =
                obtainStyledAttributes(styleableRes)
            val m: Method = ActivityInfo::class.java.getMethod(
                "isTranslucentOrFloating",
                TypedArray::class.java
            )
            m.isAccessible = true
            // The target is static, so it is invoked with a null receiver.
            isTranslucentOrFloating = m.invoke(null, ta) as Boolean
            ta.recycle()
            m.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isTranslucentOrFloating
    }

    /**
     * 打开键盘
     */
    fun openKeyBord(
        mEditText: EditText,
        mContext: Context
    ) {
        val imm: InputMethodManager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
        imm.showSoftInput(mEditText, InputMethodManager.RESULT_SHOWN)
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * 关闭键盘
     */
    fun closeKeyBord(
        mEditText: EditText,
        mContext: Context
    ) {
        val imm: InputMethodManager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
        // Flags 0 hide the keyboard however it was shown. The token comes from mEditText, so the
        // field must be attached to a window.
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    protected override fun onDestroy() {
        super.onDestroy()
        //解注册EventBus
        if (getRegisterEventBus()) {
            EventMassage.unregister(this)
        }
        // Paired with addActivity in doBeforeSetcontentView.
        AppManager.getAppManager().finishActivity(this)
    }

    /**
     * 接收
     *
     * @param event
     */
    protected open fun receiveEvent(event: EventBusEvent) {
    }

    /**
     * 接收
     *
     * @param event
     */
    protected open fun receiveStickyEvent(event: EventBusEvent) {
    }

    /**
     * 获取公用参数，比如：appid  nonce  timestamp  sign
     */
    fun getCommonParams(): HashMap<String, String> {
        val nonce: String = SystemUtil.getUUID()
        // The timestamp is in whole seconds, for example 1234567 ms becomes "1234".
        val timestamp: String = (System.currentTimeMillis() / 1000).toString()
        val params = HashMap<String, String>()
        params["appid"] = "test"
        params["nonce"] = nonce
        params["timestamp"] = timestamp
        // The signed string lists appid, the app secret, nonce and timestamp in this fixed order.
        // The secret goes only into the hash; the returned map holds exactly appid, nonce,
        // timestamp and sign.
        val mdstr: String = "appid=test&appsercet=YOUR_APP_SECRET&nonce=$nonce&timestamp=$timestamp"
        // The MD5 hex is lowercased, so the sign does not depend on the letter case the helper
        // returns.
        val sign: String = MD5.encryptMD5(mdstr).lowercase()
        params["sign"] = sign
        return params

    }

    /**
     * Opted out by default. A subclass returning true is registered in onCreate and unregistered
     * in onDestroy.
     */
    override fun getRegisterEventBus(): Boolean {
        return false
    }

    /**
     * No-op default, so subclasses only override the click handling they need.
     */
    override fun onLazyClick(v: View) {
    }

    override fun getData() {
    }

}
