/*
 * Compares the window position of a touch-down with the bounds of the focused EditText and, when
 * the touch falls outside, asks InputMethodManager to hide the keyboard.
 */
package com.ixsarex.yuanke.utils

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/** Hides the keyboard when a touch goes down outside the focused EditText. */
class TouchEmptyCloseKeyBoardUtils {
    fun autoClose(activity: Activity, event: MotionEvent) {
        if (event.action != MotionEvent.ACTION_DOWN) return
        // Nothing happens when no view has focus or when the focused view is not an EditText.
        val view = activity.currentFocus as? EditText ?: return
        val location = IntArray(2)
        view.getLocationInWindow(location)
        // The left and top edges count as inside and the right and bottom edges as outside: a
        // field 200 wide at x 40 covers 40 through 239.
        val inside = event.x >= location[0] && event.x < location[0] + view.width &&
            event.y >= location[1] && event.y < location[1] + view.height
        if (!inside) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
