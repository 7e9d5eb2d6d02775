/*
 * Contract for list screens: replace all items, accept single items, and toggle loading and error
 * indicators.
 */
package my.tourism.ui.base.list

import my.tourism.ui.base.ActionTarget

interface ListView<ItemType> : ActionTarget, ItemConsumer<ItemType> {
    fun setItems(items: List<ItemType>?)
    fun showLoading()
    fun hideLoading()
    fun showError()
    fun hideError()
}
