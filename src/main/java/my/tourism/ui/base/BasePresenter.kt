/*
 * Base for presenters that route Action clicks to a view object built once by createView. That
 * object must also implement PresenterContract so attach and detach can be passed on to it.
 */
package my.tourism.ui.base

import my.tourism.config.Action
import my.tourism.config.ActionClickListener
import rx.subscriptions.CompositeSubscription

abstract class BasePresenter<ViewType : ActionTarget> : PresenterContract<ViewType>, ActionClickListener {

    /**
     * createView runs while this base class is being constructed, before subclass properties are
     * set, so it cannot rely on them.
     */
    protected val view: ViewType = createView()
    protected val subscriptions: CompositeSubscription = CompositeSubscription()

    protected abstract fun createView(): ViewType

    protected open fun onViewAttached() {}

    protected open fun onViewDetached() {}

    @Suppress("UNCHECKED_CAST")
    override fun attachView(view: ViewType) {
        (this.view as PresenterContract<ViewType>).attachView(view)
        // The hooks run after the inner object receives the view on attach, and before it loses
        // the view on detach.
        onViewAttached()
    }

    @Suppress("UNCHECKED_CAST")
    override fun detachView() {
        onViewDetached()
        (view as PresenterContract<ViewType>).detachView()
    }

    override fun onActionClick(action: Action, animate: Boolean, uri: Int?) {
        view.showScreenByAction(action, animate, uri)
    }

    open fun unsubscribe() {
        // clear unsubscribes everything but leaves the composite usable for later additions.
        subscriptions.clear()
    }

}
