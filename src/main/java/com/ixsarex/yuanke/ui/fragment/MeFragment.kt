/*
 * Shows the me layout only. load, initView and onLazyClick are empty, so the screen has no
 * behaviour of its own.
 */
package com.ixsarex.yuanke.ui.fragment

import android.os.Bundle
import android.view.View
import com.ixsarex.yuanke.base.BaseFragment
import com.renrolin.cloudrecitation.R

class MeFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_me


    override fun load() {

    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun onLazyClick(v: View) {

    }

}
