/*
 * Base presenter for list screens: it builds its item source via createRepository, starts loading
 * at construction, and drives loading, error and item states into a ListViewProxy that keeps them
 * until a real view attaches.
 */
package my.tourism.ui.base.list

import my.tourism.ui.base.BasePresenter

abstract class ListPresenter<ItemType> : BasePresenter<ListViewProxy<ItemType>>() {
    /**
     * createRepository and the init block's load run during base construction, before any subclass
     * field is initialized.
     */
    private val repository = createRepository()

    init {
        load()
    }

    protected fun getRepository(): ItemsSupplier<ItemType> {
        return repository
    }

    override fun createView(): ListViewProxy<ItemType> {
        return ListViewProxy<ItemType>()
    }

    protected abstract fun createRepository(): ItemsSupplier<ItemType>

    protected open fun load() {
        loadItems()
    }

    open fun addItem(item: ItemType) {
        view.accept(item)
    }

    fun reload() {
        loadItems()
    }

    fun loadItems() {
        view.showLoading()
        view.hideError()
        subscriptions.add(repository.getItems()
            .subscribe({
            view.hideLoading()
            view.setItems(it)
        }, { error ->
            view.hideLoading()
            view.showError()
            error.printStackTrace()
        }))
    }
}
