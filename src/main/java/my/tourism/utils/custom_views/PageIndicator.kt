/*
 * Keeps a row of inflated indicator views in sync with a ViewPager. Each page selection first
 * rebuilds the row if the page count changed, then marks only the child at the selected index as
 * active through the state setter. A null container makes every call a no-op.
 */
package my.tourism.utils.custom_views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager

class PageIndicator(
    private val container: ViewGroup?,
    private val layoutResId: Int,
    private val itemStateSetter: (View, Boolean) -> Unit = { view, active -> view.isEnabled = active }
) {
    // Count last inflated; the new count is compared against it so the views are rebuilt only when
    // the count differs.
    private var pageCount = 0

    fun attachToPager(pager: ViewPager) {
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
                onPageChanged(position, pager.adapter?.count ?: 0)
            }
        })
        // Syncs right away with the current page, since the listener fires only on later
        // selections.
        onPageChanged(pager.currentItem, pager.adapter?.count ?: 0)
    }

    fun onPageChanged(position: Int, count: Int) {
        setPageCount(count)
        updateSelection(position)
    }

    private fun setPageCount(count: Int) {
        container?.let { parent ->
            if (pageCount != count) {
                parent.removeAllViews()
                with(LayoutInflater.from(parent.context)) {
                    repeat(count) {
                        // One item view per page, each attached directly to the container.
                        inflate(layoutResId, parent, true)
                    }
                }
                pageCount = count
            }
        }
    }

    private fun updateSelection(position: Int) {
        container?.let { parent ->
            val count = parent.childCount
            for (i in 0 until count) {
                val child = parent.getChildAt(i)
                itemStateSetter(child, i == position)
            }
        }
    }

}
