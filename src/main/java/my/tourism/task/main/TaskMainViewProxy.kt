/*
 * Sits between the presenter and the fragment: each method passes the call to the attached view
 * when there is one and records it. Lasting state is always recorded, while the three one-shot
 * message and navigation calls are kept only if no view received them.
 */
package my.tourism.task.main

import my.tourism.data.model.User
import my.tourism.ui.base.AttachablePresenter

// Remembers view state while no view is attached and replays it in onViewReady.
class TaskMainViewProxy : AttachablePresenter<TaskMainView>(), TaskMainView {

  private var progressShown = false
  private var errorShown = false
  private var balance: User? = null
  private var refInputVisible = false

  /**
   * True only while the action is pending. A replay that reaches a view resets the flag, so the
   * action fires once.
   */
  private var offersOpened = false
  private var updateErrorShown = false
  private var refInputOpened = false

  override fun onViewReady() {
    if (progressShown) showProgress() else hideProgress()

    // Before the first balance arrives, nothing is rendered.
    balance?.let(this::showBalance)

    if (errorShown) showError() else hideError()

    if (updateErrorShown) showUpdateError()

    if (offersOpened) openOffers()

    if (refInputOpened) openRefInput()

    setRefInputVisible(refInputVisible)
  }

  override fun showUpdateError() {
    view?.showUpdateError()
    // Example: with no view the flag becomes true, and a later replay with a view shows the
    // message and sets the flag back to false.
    updateErrorShown = view == null
  }

  override fun hideProgress() {
    view?.hideProgress()
    progressShown = false
  }

  override fun showProgress() {
    view?.showProgress()
    progressShown = true
  }

  override fun showError() {
    errorShown = true
    view?.showError()
  }

  override fun hideError() {
    errorShown = false
    view?.hideError()
  }

  override fun setRefInputVisible(visible: Boolean) {
    view?.setRefInputVisible(visible)
    refInputVisible = visible
  }

  override fun openRefInput() {
    view?.openRefInput()
    refInputOpened = view == null
  }

  override fun openOffers() {
    view?.openOffers()
    offersOpened = view == null
  }

  override fun showBalance(balance: User) {
    view?.showBalance(balance)
    this.balance = balance
  }

}
