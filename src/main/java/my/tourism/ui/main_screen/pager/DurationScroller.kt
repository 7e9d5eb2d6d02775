/*
 * Swaps every scroll duration for one read from resources, so smooth page changes run at one fixed
 * speed whatever duration the caller passes.
 */
package my.tourism.ui.main_screen.pager

import android.content.Context
import android.widget.Scroller
import cloud.money.server.mining.R

class DurationScroller(context: Context) : Scroller(context) {

    private var duration = 1000

    init {
        loadScrollDuration(context)
    }

    private fun loadScrollDuration(context: Context) {
        duration = context.resources.getInteger(R.integer.main_pager_scroll_duration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // The duration argument is ignored; the value loaded in init is used instead.
        super.startScroll(startX, startY, dx, dy, this.duration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, duration)
    }
}
