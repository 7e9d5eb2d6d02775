/*
 * Binds Action items to the generic list presenter, using an ActionListPresenter as its repository
 * and forwarding filtering, new-item checks and selection state to it; a clicked action is saved
 * there before the base click handling runs.
 */
package my.tourism.actionlist

import my.tourism.config.Action
import my.tourism.ui.base.list.ItemsSupplier
import my.tourism.ui.base.list.ListPresenter

class ActionListController : ListPresenter<Action>() {
    override fun load() {
    }

    override fun onActionClick(item: Action, swipeRefresh: Boolean, position: Int?) {
        model.saveAction(item)
        super.onActionClick(item, swipeRefresh, position)
    }

    override fun createRepository(): ItemsSupplier<Action> {
        return ActionListPresenter()
    }

    /**
     * Holds only while getRepository returns the object built by createRepository; otherwise the
     * cast throws.
     */
    private val model: ActionListPresenter
        get() = super.getRepository() as ActionListPresenter

    fun filterActions(actions: List<Action>): List<Action> {
        return model.filterActions(actions)
    }

    fun getSelectedAction(): Action? {
        return model.action
    }

    fun isNewAction(action: Action): Boolean {
        return model.isNewAction(action)
    }

    fun setSelectedAction(action: Action?) {
        model.action = action
    }
}
