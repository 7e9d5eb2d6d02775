/*
 * Re-checks orientation after every global layout pass, choosing vertical when the children's
 * summed outer widths exceed the width inside the padding and horizontal otherwise; it also
 * right-aligns children.
 */
package my.tourism.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import my.tourism.util.AppUtils2

/**
 * Layout depends of width of its children.
 */
class AutoOrientationLinearLayout : LinearLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup()
    }

    private fun setup() {
        viewTreeObserver.addOnGlobalLayoutListener { updateOrientation() }
        gravity = Gravity.RIGHT
    }

    private fun updateOrientation() {
        val isHorizontal = orientation == HORIZONTAL
        val defaultOrientation = if (isHorizontal) VERTICAL else HORIZONTAL
        val childCount = childCount
        var summaryWidth = 0
        (0 until childCount)
            .map { getChildAt(it) }
            .forEach { summaryWidth += AppUtils2.getOuterWidth(it) }
        // Example: inner width 300 and children 180 and 160 sum to 340, so horizontal switches to
        // vertical; a sum of 300 or less switches vertical back to horizontal.
        if (summaryWidth > width - paddingLeft - paddingRight) {
            if (isHorizontal) orientation = defaultOrientation
        } else {
            if (!isHorizontal) orientation = defaultOrientation
        }

    }
}
