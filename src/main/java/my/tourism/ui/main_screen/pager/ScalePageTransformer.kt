/*
 * Scales each page linearly from the current percentage at position 0 toward the away percentage
 * at position ±1; e.g. 100 and 80 give 0.9 at 0.5.
 */
package my.tourism.ui.main_screen.pager

import android.view.View
import androidx.viewpager.widget.ViewPager
import cloud.money.server.mining.R
import kotlin.math.abs

class ScalePageTransformer : ViewPager.PageTransformer {
  override fun transformPage(view: View, position: Float) {
    val currentScale = view.resources.getInteger(R.integer.main_pager_scale_current).toDouble() / 100.0
    val awayPercent = view.resources.getInteger(R.integer.main_pager_scale_away).toDouble()
    val scaleFloat = (currentScale - ((currentScale - (awayPercent / 100.0)) * abs(position))).toFloat()
    view.scaleX = scaleFloat
    view.scaleY = scaleFloat
  }
}
