/*
 * Sets a GridLayoutManager on the given RecyclerView. After each global layout, it recomputes how
 * many columns fit from the view's width and the first item's width plus its horizontal margins.
 * The spare width becomes spacing, applied by a fresh GridSpacingDecoration.
 */
package my.tourism.ui.base.list

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

class GridSpanController(
    private val recyclerView: RecyclerView
) {
    private val layoutManager = GridLayoutManager(recyclerView.context, 1)
    private var decoration = GridSpacingDecoration(1, 0)
    private var lastWidth = -1
    private var lastItemWidth = -1


    init {
        recyclerView.layoutManager = layoutManager
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener {
            updateSpanCount()
        }
        recyclerView.addItemDecoration(decoration)
    }


    private fun updateSpanCount() {
        val width = recyclerView.width
        val firstItem = layoutManager.findViewByPosition(0)
        val padding = (((firstItem?.layoutParams) as ViewGroup.MarginLayoutParams?)?.run { leftMargin + rightMargin } ?: 0)
        // When item 0 is not laid out, the last known item width is reused.
        val itemWidth = firstItem?.width ?: lastItemWidth


        // Recomputes only once both widths are known and one of them has changed, so repeated
        // layout passes do nothing.
        if (width > 0 && itemWidth > 0 && (width != lastWidth || itemWidth != lastItemWidth)) {
            lastWidth = width
            lastItemWidth = itemWidth

            // Fit as many columns as the width allows and spread the leftover width between them
            val item = itemWidth + padding
            val spanCount = max(1, width / (item))
            // For a width of 1000 and an item of 300 with no margins, 3 columns fit and spacing is
            // (1000 - 900) / 2 = 50.
            val spacing = if (spanCount == 1) 0 else (width - spanCount * item) / (spanCount - 1)

            // The old decoration is removed first so offsets from the previous column count do not
            // stack with the new ones.
            recyclerView.removeItemDecoration(decoration)
            decoration = GridSpacingDecoration(spanCount, spacing)
            recyclerView.addItemDecoration(decoration)
            layoutManager.spanCount = spanCount
        }
    }
}
