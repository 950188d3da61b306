/*
 * Holds one main-looper Handler and runs a Runnable at once on the main thread, or posts it there
 * otherwise.
 */
package com.ixsarex.yuanke.utils

import android.os.Handler
import android.os.Looper

object UIHandler {
  private val handler = Handler(Looper.getMainLooper())

  fun get(): Handler {
    return handler
  }

  fun isUiThread():Boolean{
    return Looper.myLooper() == Looper.getMainLooper()
  }

  fun runOnUiThread(r:Runnable){
    if (isUiThread()) {
      r.run()
    } else {
      handler.post(r)
    }
  }
}
