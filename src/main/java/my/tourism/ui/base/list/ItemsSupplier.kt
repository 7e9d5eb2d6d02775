package my.tourism.ui.base.list

/**
 * Subclasses provide a screen's items as one list value.
 */
abstract class ItemsSupplier<ItemType> {
    abstract fun getItems(): n.d<List<ItemType>>
}
