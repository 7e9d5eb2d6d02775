/*
 * Supplies Event items to the generic list presenter by using a PromotionModel as its repository.
 */
package my.tourism.promotion

import my.tourism.config.Event
import my.tourism.ui.base.list.ItemsSupplier
import my.tourism.ui.base.list.ListPresenter

class PromotionListController : ListPresenter<Event>() {
    override fun createRepository(): ItemsSupplier<Event> {
        return PromotionModel()
    }
}
