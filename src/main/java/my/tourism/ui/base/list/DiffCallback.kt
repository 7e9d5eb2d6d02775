/*
 * Adapts two item lists for DiffUtil, answering its identity and content checks by position
 * through optional callbacks.
 */
package my.tourism.ui.base.list

import androidx.recyclerview.widget.DiffUtil

class DiffCallback<ItemType>(
    private val oldItems: List<ItemType>,
    private val newItems: List<ItemType>,
    private val itemsSameCallback: ((ItemType, ItemType) -> Boolean)?,
    private val contentsSameCallback: ((ItemType, ItemType) -> Boolean)?
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        // Without a callback, items match only when they are equal and non-null, so two null
        // entries are never treated as the same item.
        return itemsSameCallback?.invoke(oldItem, newItem) ?: (oldItem != null && oldItem == newItem)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        // Uses the same fallback as areItemsTheSame; DiffUtil asks this only for pairs already
        // judged to be the same item.
        return contentsSameCallback?.invoke(oldItem, newItem) ?: (oldItem != null && oldItem == newItem)
    }
}
