/*
 * Feeds the balance view from the stored user: it subscribes to user updates and update errors,
 * then at once shows the user already stored, if one exists.
 */
package my.tourism.taskoffer

import my.tourism.ui.base.BasePresenter

class TaskOfferListPresenter : BasePresenter<TaskOfferListView>() {

    private val model: TaskOfferModel = TaskOfferModel()

    override fun createView(): TaskOfferListView {
        return TaskOfferListViewProxy()
    }

    init {
        subscriptions.add(model.observeUser().subscribe {
            view.showBalance(it)
        })
        subscriptions.add(model.observeUserUpdateError().subscribe { view.showUpdateError() })
        if (model.getUser() != null) {
            view.showBalance(
                model.getUser()!!
            )
        }
    }

}
