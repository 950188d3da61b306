/*
 * Adjusts an activity's status bar: transparent overlay layout, light or dark icons, a solid
 * colour, and fitsSystemWindows on the root content child. Each method writes window flags or
 * system UI visibility directly, so a later call can overwrite an earlier one.
 * setTranslucentStatus replaces the whole visibility value, which clears the light-status-bar bit,
 * while setStatusBarDarkTheme keeps the other bits. Call the translucent setup first and the dark
 * theme after it.
 */
package com.ixsarex.yuanke.utils.statusBar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Suppresses deprecation warnings for systemUiVisibility and its flags.
 */
@Suppress("DEPRECATION")
object StatusBarUtil {
    /** Sets fitsSystemWindows on the first child of the content view. */
    fun setRootViewFitsSystemWindows(activity: Activity, fitSystemWindows: Boolean) {
        // Does nothing when the content view is missing or has no child.
        activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.setFitsSystemWindows(fitSystemWindows)
    }

    /** Lays the content out under a transparent status bar. */
    fun setTranslucentStatus(activity: Activity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // statusBarColor only takes effect while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /** Dark status-bar text (API 23+); returns false when the platform cannot set it. */
    fun setStatusBarDarkTheme(activity: Activity, dark: Boolean): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val decor = activity.window.decorView
        val flags = decor.systemUiVisibility
        decor.systemUiVisibility = if (dark) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        return true
    }

    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }
}
