/*
 * Single-method callback that receives one item of the given type.
 */
package my.tourism.ui.base.list

interface ItemConsumer<ItemType> {
    fun accept(item: ItemType)
}
