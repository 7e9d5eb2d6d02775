/*
 * The attach and detach calls a presenter receives as its view comes and goes.
 */
package my.tourism.ui.base

interface PresenterContract<ViewType : ActionTarget> {
    fun attachView(view: ViewType)
    fun detachView()
}
