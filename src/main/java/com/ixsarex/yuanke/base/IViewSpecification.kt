/*
 * Contract each base screen implements: layout id, view setup, EventBus opt-in, clicks and data
 * loading.
 */
package com.ixsarex.yuanke.base

import android.os.Bundle
import android.view.View

interface IViewSpecification {
    fun getLayoutId(): Int

    fun initView(savedInstanceState: Bundle?)

    fun getRegisterEventBus(): Boolean

    fun onLazyClick(v: View)

    fun getData()

    fun load()
}
