package com.ixsarex.yuanke.utils

import android.app.Activity
import android.content.Context

/** Stack of the app's open activities; the last added is the current one. */
class AppManager private constructor() {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing) activity.finish()
    }

    /** Throws NoSuchElementException when no activity is on the stack. */
    fun currentActivity(): Activity = activities.last()

    /** Finishes every activity on the stack; the process keeps running. */
    @Suppress("UNUSED_PARAMETER")
    fun AppExit(context: Context, isBackground: Boolean) {
        for (activity in activities.toList()) {
            if (!activity.isFinishing) activity.finish()
        }
        activities.clear()
    }

    companion object {
        private val instance = AppManager()

        @JvmStatic
        fun getAppManager(): AppManager = instance
    }
}
