/*
 * Abstract base for fragments that load data lazily: load runs once, when the view has been
 * created and the fragment is visible, whichever of the two happens last. onViewCreated calls
 * initView, then getData, then the lazy-load check, and only then registers with EventBus when
 * opted in. Unregistration waits until onDestroy. The class also provides activity-launch helpers,
 * hides the keyboard when the view is torn down and gives a default back-press answer.
 */
package com.ixsarex.yuanke.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.event.EventMassage
import com.ixsarex.yuanke.expand.OnLazyClickListener

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment :
    Fragment(),
    IViewSpecification,
    OnLazyClickListener {
    /**
     * Public, so a subclass can clear it to allow another lazy load.
     */
    var hasLoadData: Boolean = false//数据是否已加载过了
    /**
     * Set in onViewCreated and never cleared here.
     */
    private var isViewPrepare: Boolean = false//控件是否已创建好

    override fun onClick(view: View?) {
        super<OnLazyClickListener>.onClick(view)
    }

    /**
     * Retry calls lazyLoad directly, so it reloads whatever hasLoadData says and leaves the flag
     * untouched.
     */
    open val mRetryClickListener: View.OnClickListener = View.OnClickListener { lazyLoad() }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), null)
    }


    /**
     * If this arrives before onViewCreated, isViewPrepare is still false and the load waits until
     * onViewCreated checks again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            lazyLoadDataIfPrepared()//可加载数据

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //控件创建成功
        isViewPrepare = true;
        initView(savedInstanceState)
        getData()//可加载数据
        // Outside a pager, userVisibleHint keeps its default of true, so the load happens here. An
        // off-screen pager page with hint false instead waits for setUserVisibleHint(true).
        lazyLoadDataIfPrepared();
        //EventBus注册
        if (getRegisterEventBus()) EventMassage.register(this)
    }

    private fun lazyLoadDataIfPrepared() {
        //控件是否已创建好 && 显示至用户  && 数据是否已加载过
        var isPrepare = userVisibleHint && isViewPrepare && !hasLoadData;
        if (isPrepare) {
            lazyLoad()
            // Reached only when hasLoadData was false, so the flip always sets it to true and
            // later checks skip the load.
            hasLoadData = !hasLoadData;//将加载过数据标志置为true
        }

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
        // Does nothing when the fragment is detached. Inside apply, startActivityForResult
        // resolves on the activity, so the result goes to the activity's onActivityResult, not
        // this fragment's.
        activity?.apply {
            val intent = Intent()
            intent.setClass(this, cls)
            if (bundle != null)
                intent.putExtras(bundle)
            startActivityForResult(intent, requestCode)
        }
    }

    /**
     * @param cls
     * @param bundle
     */
    fun startActivity(cls: Class<*>, bundle: Bundle?) {
        // Launches through the host activity, and does nothing when there is none.
        activity?.apply {
            val intent = Intent()
            intent.setClass(this, cls)
            if (bundle != null)
                intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    /**
     * While registered, receives live EventBusEvent posts on the main thread and hands them to
     * receiveEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusCome(event: EventBusEvent) {
        receiveEvent(event)
    }

    protected open fun receiveEvent(event: EventBusEvent) {

    }

    /**
     * Also receives the latest sticky EventBusEvent when registering in onViewCreated, after
     * initView and getData have run.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStickyEventBusCome(event: EventBusEvent) {
        receiveStickyEvent(event)
    }

    protected open fun receiveStickyEvent(event: EventBusEvent) {

    }

    /**
     * The keyboard is hidden before the view hierarchy is torn down.
     */
    override fun onDestroyView() {
        //隐藏软键盘
        hideInput();
        super.onDestroyView();
    }

    /**
     * 隐藏软键盘
     */
    protected fun hideInput() {
        val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView returns null instead of creating a decor view, so nothing is hidden when
        // the window has none.
        val v = activity?.window?.peekDecorView()
        if (null != v) {
            inputManager.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }


    fun lazyLoad() {
        load()
    }

    /**
     * Returns false by default; subclasses override it with their own answer.
     */
    open fun onBackPressed(): Boolean {
        return false
    }

    override fun getRegisterEventBus(): Boolean {
        return false
    }

    override fun onLazyClick(v: View) {

    }

    override fun onDestroy() {
        // Uses the same opt-in as the registration in onViewCreated.
        if (getRegisterEventBus()) {
            EventMassage.unregister(this)
        }
        super.onDestroy()
    }

    override fun getData() {
    }
}
