/*
 * Buffers view calls while no view is attached: the last user is always kept and re-sent in
 * onViewReady, while an update error is replayed only if it arrived without a view.
 */
package my.tourism.taskoffer

import my.tourism.data.model.User
import my.tourism.ui.base.AttachablePresenter

class TaskOfferListViewProxy : AttachablePresenter<TaskOfferListView>(),
    TaskOfferListView {

    private var lastUser: User? = null
    private var errorPending: Boolean = false

    override fun onViewReady() {
        if (lastUser != null) {
            showBalance(lastUser!!)
        }
        if (errorPending) {
            showUpdateError()
        }
    }

    override fun showUpdateError() {
        view?.showUpdateError()
        errorPending = view == null
    }

    override fun showBalance(user: User) {
        view?.showBalance(user)
        lastUser = user
    }
}
