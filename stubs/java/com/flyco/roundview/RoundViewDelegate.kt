// Stand-in for FlycoRoundView (com.flyco.roundview), which no registry serves: views whose delegate gives them a
// rounded, stroked GradientDrawable background (set on the first delegate call; until then the XML background stays).
package com.flyco.roundview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

class RoundViewDelegate(private val view: View) {
    private val background = GradientDrawable()
    private var strokeWidth = 0
    private var strokeColor = Color.TRANSPARENT

    fun setCornerRadius(dp: Int) {
        background.cornerRadius = dp * view.resources.displayMetrics.density
        view.background = background
    }

    fun setStrokeWidth(dp: Int) {
        strokeWidth = (dp * view.resources.displayMetrics.density + 0.5f).toInt()
        background.setStroke(strokeWidth, strokeColor)
        view.background = background
    }

    fun setStrokeColor(color: Int) {
        strokeColor = color
        background.setStroke(strokeWidth, strokeColor)
        view.background = background
    }
}

open class RoundTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {
    val delegate = RoundViewDelegate(this)
}

open class RoundLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    val delegate = RoundViewDelegate(this)
}
