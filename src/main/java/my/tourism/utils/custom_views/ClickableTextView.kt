/*
 * Gives a TextView press feedback by shrinking it to 85% on both axes while pressed and restoring
 * full size on release.
 */
package my.tourism.utils.custom_views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class ClickableTextView(context: Context, attrs: AttributeSet) : TextView(context, attrs) {
    override fun setPressed(pressed: Boolean) {
        if (pressed) {
            scaleX = 0.85f
            scaleY = 0.85f
        } else {
            scaleX = 1f
            scaleY = 1f
        }
        super.setPressed(pressed)
    }
}
