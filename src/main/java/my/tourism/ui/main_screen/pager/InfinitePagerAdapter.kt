/*
 * Presents a delegate adapter's N pages as 2L + N positions, where L is offscreenPageLimit + 1 (0
 * for a single page), so the first and last L positions mirror the delegate's tail and head. When
 * the pager comes to rest in the padding, cached views are shared with the twin positions at the
 * other end and the pager jumps there without animation. The internal pageListener is detached
 * during each jump. Registered listeners only ever get delegate indices.
 */
package my.tourism.ui.main_screen.pager

import android.database.DataSetObserver
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import java.util.HashMap
import java.util.HashSet

// Wraps an adapter with extra pages on both sides so the pager can loop endlessly
class InfinitePagerAdapter(
    private val adapter: PagerAdapter,
    private val viewPager: ViewPager,
    callback: () -> Unit
) : PagerAdapter() {

    /**
     * Outside listeners; pageListener relays pager events to them with translated positions.
     */
    private val listeners = HashSet<OnPageChangeListener>()

    fun addOnPageChangeListener(listener: OnPageChangeListener) {
        listeners.add(listener)
    }

    /**
     * With N=5 and L=2, positions 0..8 map to 3,4,0,1,2,3,4,0,1.
     */
    private fun toDelegatePosition(i: Int): Int {
        return (((i + getDelegateCount()) - getLeadingCount()) % getDelegateCount())
    }

    val realCurrentItem: Int
        get() = (((viewPager.currentItem + getDelegateCount()) - getLeadingCount()) % getDelegateCount())

    fun release() {
        viewPager.removeOnPageChangeListener(pageListener)
        listeners.clear()
    }

    /**
     * Keyed by pager position; after a jump copy one view may sit under two positions, so
     * destroyItem only destroys it in the delegate once no position still holds it.
     */
    private val viewCache = HashMap<Int,View?>()

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = viewCache.remove(position)
        if (!viewCache.containsValue(view)){
            adapter.destroyItem(container,toDelegatePosition(position),obj)
        }
        // Each destroy rechecks where the pager rests: below L it moves to the tail twin, at or
        // beyond count-L it moves to the head twin.
        if (viewPager.currentItem <= getLeadingCount()-1){
            jumpToLast()
        }else if (viewPager.currentItem >= count - getLeadingCount()){
            jumpToFirst()
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = viewCache[position]
        return if (view != null){
            // A cached view is re-attached rather than rebuilt, which is how copied views show up
            // at the jump target.
            viewPager.removeView(view)
            viewPager.addView(view)
            view
        }else{
            val newView = adapter.instantiateItem(container, toDelegatePosition(position)) as View
            viewCache[position] = newView
            newView
        }
    }

    private fun jumpToLast() {
        // For N=5 and L=2, views at 0..2 are copied to 5..7, then the pager moves from 1 to 6;
        // both positions map to delegate 4.
        copyCachedViews(0,getDelegateCount())
        // Detaching the listener keeps the jump's onPageSelected from being forwarded.
        viewPager.removeOnPageChangeListener(pageListener)
        viewPager.setCurrentItem(count- getLeadingCount() - 1, false)
        viewPager.addOnPageChangeListener(pageListener)
    }

    // Reuses cached views at the positions the pager is about to jump to
    private fun copyCachedViews(start: Int, shift: Int) {
        // With fewer than 3 delegate pages nothing is copied, and the target positions get fresh
        // views.
        if (hasTooFewPages()){
            return
        }
        for (i in start until getWindowSize() + start){
            val view = viewCache[i]
            viewCache[i+shift] = view
        }
    }

    private fun getWindowSize(): Int {
        // The current page plus L-1 neighbours on each side, e.g. 3 when L is 2.
        return getLeadingCount() *2 - 2 + 1
    }

    private fun getLeadingCount(): Int {
        return if (hasSinglePage()){
            0
        }else{
            viewPager.offscreenPageLimit + 1
        }
    }

    private fun hasTooFewPages(): Boolean {
        return getDelegateCount() < 3
    }

    private fun hasSinglePage(): Boolean {
        return getDelegateCount() < 2
    }

    private val pageListener =object : OnPageChangeListener{

        override fun onPageSelected(position: Int) {
            for (listener in listeners){
                listener.onPageSelected(toDelegatePosition(position))
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            for(listener in listeners){
                listener.onPageScrollStateChanged(state)
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            for (listener in listeners){
                listener.onPageScrolled(toDelegatePosition(position),positionOffset,positionOffsetPixels)
            }
        }

    }

    init {
        viewPager.adapter = this
        viewPager.currentItem = getLeadingCount()
        viewPager.addOnPageChangeListener(pageListener)
    }

    private fun jumpToFirst(){
        // For N=5 and L=2, views at 6..8 are copied to 1..3, and the pager moves from 7 to 2, both
        // delegate 0.
        copyCachedViews(count- getWindowSize(), -getDelegateCount())
        viewPager.removeOnPageChangeListener(pageListener)
        viewPager.setCurrentItem(getLeadingCount(), false)
        viewPager.addOnPageChangeListener(pageListener)
    }

    override fun finishUpdate(container: ViewGroup) {
        adapter.finishUpdate(container)
    }

    override fun getCount(): Int {
        // E.g. N=5 and L=2 give 9.
        return if (getDelegateCount() == 0) 0 else (getLeadingCount()*2)+getDelegateCount()
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_UNCHANGED and POSITION_NONE pass through; a delegate position maps to its first
        // real page.
        val position = adapter.getItemPosition(obj)
        return if (position < 0) position else position + getLeadingCount()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return adapter.getPageTitle(toDelegatePosition(position))
    }

    override fun getPageWidth(position: Int): Float {
        return adapter.getPageWidth(toDelegatePosition(position))
    }

    fun getDelegateCount(): Int {
        return adapter.count
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return adapter.isViewFromObject(view, obj)
    }

    fun goToNext() {
        // At the last real twin (6 for N=5, L=2), it copies the tail views to the head, silently
        // moves to L-1 (also delegate 4), then animates to L so the step forward is visible.
        if (viewPager.currentItem >= count - getLeadingCount() - 1){
            copyCachedViews(count- getWindowSize(), -getDelegateCount())
            viewPager.removeOnPageChangeListener(pageListener)
            viewPager.setCurrentItem(getLeadingCount()-1, false)
            viewPager.addOnPageChangeListener(pageListener)
            viewPager.setCurrentItem(getLeadingCount())
        }else{
            viewPager.currentItem++
        }
    }

    override fun notifyDataSetChanged() {
        // Cached views belong to the old data; clearing them makes instantiateItem ask the
        // delegate again.
        viewCache.clear()
        adapter.notifyDataSetChanged()
    }

    override fun registerDataSetObserver(observer: DataSetObserver) {
        // The pager's observer lands on the delegate, so the delegate's own notifyDataSetChanged
        // reaches the pager.
        adapter.registerDataSetObserver(observer)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        adapter.setPrimaryItem(container, toDelegatePosition(position), obj)
    }

    override fun startUpdate(container: ViewGroup) {
        adapter.startUpdate(container)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        adapter.unregisterDataSetObserver(observer)
    }
}
