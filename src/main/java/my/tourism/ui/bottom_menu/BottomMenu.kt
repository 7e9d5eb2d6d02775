/*
 * Builds one inflated row per action into the container, using the large layout for header actions
 * and the small one otherwise, and keeps the rows in the same order as the actions. A click goes
 * to onItemClicked and then to selectItem. selectItem records the action, redraws every row,
 * records the row's position, and then notifies onItemSelected and the title listener. Disabled
 * and pending indices are only applied to the rows once some action has been selected.
 */
package my.tourism.ui.bottom_menu

import android.view.LayoutInflater
import android.widget.LinearLayout
import cloud.money.server.mining.R
import my.tourism.config.Action

class BottomMenu(
    private val container: LinearLayout,
    actions: List<Action>,
    private val onItemSelected: (Action, Int) -> Unit
) {
    private val items = mutableListOf<BottomMenuItem>()
    private var titleListener: (String?) -> Unit = {}
    /**
     * A null value means no row is disabled.
     */
    private var disabledIndices: HashSet<Int>? = null
    /**
     * Position of the row that gets the enlarged, splashing highlight, or null for none.
     */
    private var pendingIndex: Int? = null

    var selectedAction: Action? = null
        private set

    var selectedIndex: Int? = null
        private set

    init {
        for (action in actions) {
            addItem(action)
        }
    }

    private fun addItem(action: Action) {
        val layoutId = if (action.isHeader) {
            R.layout.item_bottom_menu_large
        } else {
            R.layout.item_bottom_menu_small
        }

        val itemView = LayoutInflater.from(container.context)
            .inflate(layoutId, container, false)
        container.addView(itemView)

        // The row passes itself back so that selectItem can find its position with indexOf.
        val item = BottomMenuItem(itemView, action) { clickedAction, clickedItem ->
            this.onItemClicked(clickedAction, clickedItem)
        }

        items.add(item)
    }

    private fun onItemClicked(action: Action, item: BottomMenuItem) {
        // Tapping the action that is already selected does nothing, so the callback and the title
        // listener do not fire a second time.
        if (selectedAction == action){
            return
        }
        selectItem(item)
    }

    fun setDisabledIndices(indices: HashSet<Int>?) {
        disabledIndices = indices
        refreshItems()
    }

    fun setPendingIndex(index: Int?) {
        pendingIndex = index
        refreshItems()
    }

    private fun selectItem(item: BottomMenuItem) {
        selectedAction = item.action
        // Rows are redrawn before selectedIndex is updated; refreshItems only reads
        // selectedAction, so the order is harmless.
        refreshItems()

        val selectedIndex = items.indexOf(item)
        this.selectedIndex = selectedIndex
        onItemSelected(item.action, selectedIndex)
        titleListener(selectedAction?.header)
    }

    // Nothing is refreshed until an item has been selected.
    private fun refreshItems() {
        val selected = selectedAction ?: return

        // A copy is taken, and an empty set is used when none is given, so every row ends up
        // enabled.
        val disabled = disabledIndices?.let { HashSet(it) } ?: HashSet()
        for ((index, item) in items.withIndex()) {
            val disabled = disabled.contains(index)
            item.setItemEnabled(!disabled)
            item.setHighlighted(index == pendingIndex)
            item.bind(selected)
        }
    }

    fun selectIndex(index: Int?) {
        // A null or out-of-range index is ignored. A valid index is selected even when it is
        // already current, unlike a click, so the callback fires again.
        if (index == null || index < 0 || index >= items.size) return
        selectItem(items[index])
    }

    fun setTitleListener(listener: (String?) -> Unit) {
        titleListener = listener
    }
}
