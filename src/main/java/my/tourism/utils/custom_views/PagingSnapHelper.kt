/*
 * Extends PagerSnapHelper to report the current page to a SnapListener and to step one page
 * forward or back. Positions come from three places: the first completely visible item after a
 * global layout, the view chosen for snapping, and the target of a fling. All of them go through
 * onPositionChanged, which remembers the last position and item count and notifies only when
 * either one changes. The layout listener is added on construction and by reattach, and it removes
 * itself once a visible position is found.
 */
package my.tourism.utils.custom_views

import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper

class PagingSnapHelper(
    private val recyclerView: RecyclerView,
    private val listener: SnapListener
) : PagerSnapHelper(), ViewTreeObserver.OnGlobalLayoutListener {

    private var lastPosition = -1
    private var lastItemCount = 0

    init {
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    private val itemCount
        get() = recyclerView.adapter?.itemCount ?: 0

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
        val snapView = super.findSnapView(layoutManager)
        snapView?.let {
            onPositionChanged(recyclerView.getChildAdapterPosition(it))
            return it
        }
        return null
    }

    fun scrollNext() {
        scrollToAdjacent(true)
    }

    fun scrollPrevious() {
        scrollToAdjacent(false)
    }

    private fun scrollToAdjacent(next: Boolean) {
        // No position has been reported yet, so there is no page to step from.
        if (lastPosition == -1) {
            return
        }
        if (next) {
            // With a null adapter the bound is -1, so nothing scrolls; with 5 items and
            // lastPosition 4, 5 < 5 fails and the call does nothing.
            if (lastPosition + 1 < recyclerView.adapter?.itemCount ?: -1) {
                recyclerView.smoothScrollToPosition(lastPosition + 1)
            }
            return
        }
        if (lastPosition > 0) {
            recyclerView.smoothScrollToPosition(lastPosition - 1)
        }
    }

    override fun findTargetSnapPosition(
        layoutManager: RecyclerView.LayoutManager?,
        velocityX: Int,
        velocityY: Int
    ): Int {
        val targetPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
        val adapterItemCount = recyclerView.adapter?.itemCount ?: 0
        if (targetPosition < adapterItemCount) onPositionChanged(targetPosition)
        return targetPosition
    }

    fun reattach() {
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(this)
        val layoutManager = recyclerView.layoutManager

        findSnapView(layoutManager)
    }

    protected fun onPositionChanged(newPosition: Int) {
        if (newPosition != lastPosition || itemCount != lastItemCount) {
            lastPosition = newPosition
            lastItemCount = itemCount
            listener.onSnapped(lastPosition, itemCount)
        }
    }

    override fun onGlobalLayout() {
        // Requires a LinearLayoutManager; any other layout manager fails the cast.
        val position =
            (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()

        if (position != RecyclerView.NO_POSITION) {
            onPositionChanged(position)
            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    interface SnapListener {
        fun onSnapped(position: Int, itemCount: Int)
    }

}
