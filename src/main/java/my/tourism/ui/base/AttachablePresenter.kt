/*
 * Buffers screen requests for a view that may come and go: showScreenByAction passes them to the
 * attached view or, when there is none, stores the action for attachView to replay before
 * onViewReady runs.
 */
package my.tourism.ui.base

import my.tourism.config.Action

/**
 * Presenter that keeps the last action requested while no view is attached and replays it on attach
 */
abstract class AttachablePresenter<ViewType : ActionTarget> : PresenterContract<ViewType>, ActionTarget {

    protected var view: ViewType? = null
        private set
    private var pendingAction: Action? = null
    private var pendingAnimate: Boolean = false

    protected abstract fun onViewReady()

    private fun flushPendingAction() {
        pendingAction?.let {
            showScreenByAction(it, pendingAnimate)
        }
    }

    override fun attachView(view: ViewType) {
        // The view must be set before flushing so the replayed call reaches it and clears the
        // pending action.
        this.view = view
        flushPendingAction()
        onViewReady()
    }

    override fun detachView() {
        this.view = null
    }

    override fun showScreenByAction(action: Action, animate: Boolean, uri: Int?) {
        // The uri is not passed on, and a buffered action replays with a null uri; while detached,
        // only the latest request is kept.
        view?.showScreenByAction(action, animate)
        if (view == null) {
            pendingAction = action
            pendingAnimate = animate
        } else {
            pendingAction = null
        }
    }

}
