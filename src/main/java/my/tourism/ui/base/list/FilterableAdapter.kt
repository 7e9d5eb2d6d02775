/*
 * RecyclerView adapter that keeps the unfiltered source list apart from the displayed list. It
 * rebuilds the displayed list by filtering and then sorting whenever the source or the filter
 * changes. Each rebuild either diffs the old and new displayed lists with DiffCallback or falls
 * back to a full refresh, and then performs any pending scroll. Clicks are resolved against the
 * displayed list by adapter position, and the attached RecyclerView is remembered so scrolling can
 * reach its layout manager.
 */
package my.tourism.ui.base.list

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import my.tourism.util.setThrottledClickListener

class FilterableAdapter<ItemType, VH : RecyclerView.ViewHolder>(
    private val onItemClick: (ItemType) -> Unit,
    private val viewHolderFactory: (ViewGroup, Int) -> VH,
    private val viewHolderBinder: (VH, ItemType) -> Unit,
    private val itemTypeResolver: (ItemType) -> Int = { 1 },
    private val itemsSameCallback: ((ItemType, ItemType) -> Boolean)? = null,
    private val contentsSameCallback: ((ItemType, ItemType) -> Boolean)? = null,
    private val onItemPositionClick: (ItemType, Int) -> Unit = { _, _ -> }
) : RecyclerView.Adapter<VH>() {
    // The last list given to setItems, before filtering and sorting; transformItems reads it.
    private var sourceItems: List<ItemType>? = null
    private var filterPredicate: ((ItemType) -> Boolean)? = null
    var comparator: ((ItemType, ItemType) -> Int)? = null
        private set
    private var pendingScrollItem: ItemType? = null
    // The filtered and sorted list that every position in binding, view types and clicks refers
    // to.
    private var items: List<ItemType> = ArrayList()
    private var recyclerView: RecyclerView? = null

    fun transformItems(transform: (List<ItemType>?) -> List<ItemType>?) {
        // A null source is passed to the transform as an empty list.
        setItems(transform(sourceItems ?: emptyList()))
    }

    /**
     * @param newItems items to set, must not be modified once passed here
     */
    fun setItems(newItems: List<ItemType>?) {
        this.sourceItems = newItems
        dispatchUpdates()
    }

    private fun applyFilter(newItems: List<ItemType>?): List<ItemType> {
        // Null and empty input both become an empty list, so the displayed list is never null.
        if (newItems.isNullOrEmpty())
            return emptyList()
        if (filterPredicate == null)
            return newItems
        return newItems.filter { filterPredicate!!(it) }
    }

    private fun applyComparator(newItems: List<ItemType>?): List<ItemType> {
        if (newItems.isNullOrEmpty())
            return emptyList()
        if (comparator == null)
            return newItems

        // sortedWith returns a new list and is stable, so items that compare equal keep their
        // filtered order.
        return newItems.sortedWith(Comparator { first, second -> comparator!!(first, second) })
    }

    fun setFilterPredicate(predicate: ((ItemType) -> Boolean)?) {
        this.filterPredicate = predicate
        dispatchUpdates()
    }

    fun setPendingScrollItem(pendingScrollItem: ItemType?) {
        this.pendingScrollItem = pendingScrollItem
    }

    fun scrollToItem(item: ItemType) {
        // Items that are not in the displayed list, for example ones removed by the filter, are
        // ignored.
        val position = items.indexOf(item).takeIf { it  >= 0 } ?: return
        recyclerView?.layoutManager?.scrollToPosition(position)
    }

    fun dispatchUpdates(animate: Boolean = true) {
        // The previous displayed list is kept so the diff can compare it with the rebuilt one.
        val oldItems = items
        val newItems = applyComparator(applyFilter(sourceItems))
        items = newItems

        val itemsSameCallback = itemsSameCallback
        val contentsSameCallback = contentsSameCallback

        // A full refresh is used when animation is turned off or when either diff callback was not
        // supplied; otherwise only the changed rows are dispatched.
        if (!animate || itemsSameCallback == null || contentsSameCallback == null)
            notifyDataSetChanged()
        else
            DiffUtil.calculateDiff(DiffCallback(oldItems, newItems, itemsSameCallback, contentsSameCallback))
                .dispatchUpdatesTo(this)

        // The pending item is scrolled to only after items holds the new list, and it is cleared
        // even when it is not found there.
        if (pendingScrollItem != null) {
            scrollToItem(pendingScrollItem!!)
            pendingScrollItem = null
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        viewHolderBinder(holder, items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val holder = viewHolderFactory(parent, viewType)
        // The position is read at click time, not at creation, because a holder is rebound to
        // other items. A click during a layout change can yield -1, and the resulting exception is
        // printed rather than thrown.
        holder.itemView.setThrottledClickListener {
            try {
                onItemClick(items[holder.adapterPosition])
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Holders implementing SpanCountListener report an integer, which is passed along with
        // their current item to onItemPositionClick.
        if (holder is SpanCountListener) {
            holder.setOnSpanCountChanged { position ->
                onItemPositionClick(items[holder.adapterPosition], position)
            }
        }

        return holder
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return itemTypeResolver(items[position])
    }
}
