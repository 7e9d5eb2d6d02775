/*
 * ViewPager that installs DurationScroller by reflection when it is built, and reapplies its page
 * transformer after page changes that do not animate. It keeps whatever transformer is set, so it
 * can call it with position 0 on every attached child when setCurrentItem jumps without scrolling.
 */
package my.tourism.ui.main_screen.pager

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class FixedScrollViewPager(context: Context, set: AttributeSet) : ViewPager(context, set) {
  var pageTransformer: PageTransformer? = null

  init {
    replaceScroller(context)
  }

  // Swaps ViewPager's private scroller for one with a configurable scroll duration
  private fun replaceScroller(context: Context) = try {
    // If the field is missing or not writable, the catches leave the stock scroller in place.
    val declaredField = ViewPager::class.java.getDeclaredField("mScroller")
    declaredField.isAccessible = true
    declaredField.set(this, DurationScroller(context))
    Unit
  } catch (e: NoSuchFieldException){} catch (e : IllegalArgumentException){} catch (e : IllegalAccessException){}

  private fun transformChildren() {
    for (i in 0 until childCount) {
      val child: View = getChildAt(i)
      // Position 0 gives every child the centred-page transform, e.g. the current scale in
      // ScalePageTransformer.
      pageTransformer?.transformPage(child, 0.0f)
    }
  }

  public override fun setCurrentItem(item: Int) {
    super.setCurrentItem(item)
    transformChildren()
  }

  public override fun setPageTransformer(reverseDrawingOrder: Boolean, transformer: PageTransformer?) {
    super.setPageTransformer(reverseDrawingOrder, transformer)
    pageTransformer = transformer
  }

  public override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
    super.setCurrentItem(item, smoothScroll)
    // Smooth scrolls reach the transformer through scrolling, so only jumps need this manual pass.
    if (!smoothScroll) {
      transformChildren()
    }
  }

  override fun setPageTransformer(reverseDrawingOrder: Boolean, transformer: PageTransformer?, layerType: Int) {
    super.setPageTransformer(reverseDrawingOrder, transformer, layerType)
    pageTransformer = transformer
  }

}
