/*
 * Makes a ViewPager that ignores swipes until unlocked is set to true; while locked both touch
 * hooks return false, so drags are neither intercepted nor consumed.
 */
package my.tourism.utils.custom_views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class BlockingViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    var unlocked: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return unlocked && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return unlocked && super.onTouchEvent(ev)
    }
}
