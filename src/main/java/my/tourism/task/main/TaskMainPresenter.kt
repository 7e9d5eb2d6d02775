/*
 * Keeps the task main screen's balance, progress, error and referral-input state in step with the
 * repository through the TaskMainViewProxy that createView supplies. The balance reaches the view
 * from the init subscription and from attachView, while restoreState and retry either render the
 * stored user or log in.
 */
package my.tourism.task.main

import android.os.Bundle
import my.tourism.data.model.User
import my.tourism.ui.base.BasePresenter

class TaskMainPresenter : BasePresenter<TaskMainView>() {

  /**
   * A getter, so repository is read only when called, not during construction.
   */
  val offersScreenMode get() = repository.offersScreenMode

  private val repository = TaskRepository()

  private var stateRestored = false

  init {
    repository.observeBalance()
        .subscribe { renderBalance(it) }
        .let { subscription -> subscriptions.add(subscription) }
  }

  override fun createView(): TaskMainView = TaskMainViewProxy()
  override fun attachView(mainView: TaskMainView) {
    super.attachView(mainView)
    // This renders the stored user at once; before the first login there is none yet.
    repository.getUser()?.let { renderBalance(it) }
  }

  private fun loadBalance() {
    view.showProgress()
    view.hideError()

    view.hideError()

    repository.loginWithPrefs().subscribe(
        { view.hideProgress() },
        { view.hideProgress(); view.showError() }
    )
  }

  private fun renderBalance(balance: User) {
    view.showBalance(balance)
    // Shown only if referral use is on and the user has no referer: refererId 0 shows it, 7 hides
    // it.
    view.setRefInputVisible(
        repository.isOfferEnabled && balance.refererId <= 0
    )
  }

  fun onRefInputClick() = view.openRefInput()

  fun onRetryClick() = loadBalance()

  fun onOffersClick() = view.openOffers()

  /**
   * Returns true once a non-null bundle has been seen. Until then, each call renders the stored
   * user or, if there is none, logs in.
   */
  fun restoreState(bundle: Bundle?): Boolean =
      if (stateRestored) true
      else {
        stateRestored = repository.hasSavedState(bundle)
        // On the first start no user is stored yet, so it logs in first.
        val user = repository.getUser()
        if (user != null) renderBalance(user) else loadBalance()
        stateRestored
      }

  fun saveState(bundle: Bundle?) = repository.saveState(bundle)
}
