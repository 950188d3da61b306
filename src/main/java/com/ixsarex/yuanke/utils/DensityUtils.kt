/*
 * Converts dp to pixels with the display density and reads the screen width in pixels.
 */
package com.ixsarex.yuanke.utils

import android.content.Context

object DensityUtils {
    @JvmStatic
    fun dp2px(context: Context, dp: Int): Int = dp2px(context, dp.toFloat())

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getScreenW(context: Context): Int = context.resources.displayMetrics.widthPixels
}
