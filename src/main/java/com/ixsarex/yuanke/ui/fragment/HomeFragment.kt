/*
 * Shows the home layout with one button that opens Mp3Activity, and has no other behaviour.
 */
package com.ixsarex.yuanke.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.ixsarex.yuanke.base.BaseFragment
import com.ixsarex.yuanke.expand.clickWithTrigger
import com.ixsarex.yuanke.ui.activity.Mp3Activity
import com.renrolin.cloudrecitation.R

class HomeFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_home
    override fun load() {

    }

    override fun initView(savedInstanceState: Bundle?) {

        // view!! relies on initView running after the fragment's view exists, and throws
        // otherwise.
        view!!.findViewById<Button>(R.id.but).clickWithTrigger {
            startActivity(Mp3Activity::class.java)
        }
    }

    override fun onLazyClick(v: View) {

    }


}
