package com.ixsarex.yuanke.expand

import android.os.SystemClock
import android.view.View

/** Drops a click that follows the previous one (across all listeners) within 500 ms. */
interface OnLazyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTime
        if (last != null && now - last < INTERVAL) return
        lastClickTime = now
        if (v != null) onLazyClick(v)
    }

    fun onLazyClick(v: View)

    companion object {
        private const val INTERVAL = 500L
        private var lastClickTime: Long? = null
    }
}
