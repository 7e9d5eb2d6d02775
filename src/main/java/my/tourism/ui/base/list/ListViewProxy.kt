/*
 * Sits between a presenter and a ListView that may not be attached yet: every call is forwarded
 * when a view exists and also recorded, and onViewReady replays the recorded items, pending item
 * and loading and error flags to the newly attached view.
 */
package my.tourism.ui.base.list

import my.tourism.ui.base.AttachablePresenter

class ListViewProxy<ItemType> : AttachablePresenter<ListView<ItemType>>(), ListView<ItemType> {
    private var items: List<ItemType>? = null
    private var pendingItem: ItemType? = null
    private var loading: Boolean = false
    private var failed: Boolean = false

    override fun onViewReady() {
        items?.let { x -> setItems(x) }
        pendingItem?.let { x ->
            accept(x)
        }
        if (loading) showLoading() else hideLoading()
        if (failed) showError() else hideError()
    }

    override fun setItems(items: List<ItemType>?) {
        view?.setItems(items)
        this.items = items
    }

    override fun accept(item: ItemType) {
        view?.accept(item)
        // An item is kept only when no view took it, and a later unattached item replaces an
        // earlier one.
        this.pendingItem = if (this.view != null) {
            null
        } else item
    }

    override fun showLoading() {
        view?.showLoading()
        loading = true
    }

    override fun hideLoading() {
        view?.hideLoading()
        loading = false
    }

    override fun showError() {
        view?.showError()
        failed = true
    }

    override fun hideError() {
        view?.hideError()
        failed = false
    }

}
