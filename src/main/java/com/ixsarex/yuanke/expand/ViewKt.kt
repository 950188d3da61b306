package com.ixsarex.yuanke.expand

import android.os.SystemClock
import android.view.View

/** Sets a click listener that drops a click coming within [delay] ms of the last accepted one. */
fun View.clickWithTrigger(delay: Long = 600, block: (View) -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        private var lastTime: Long? = null

        override fun onClick(v: View) {
            val now = SystemClock.elapsedRealtime()
            val last = lastTime
            if (last != null && now - last < delay) return
            lastTime = now
            block(v)
        }
    })
}
