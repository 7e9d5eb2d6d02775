/*
 * Callbacks the task main presenter uses to drive progress, errors, the balance, referral input
 * and navigation to other screens.
 */
package my.tourism.task.main

import my.tourism.data.model.User
import my.tourism.ui.base.ActionTarget

interface TaskMainView : ActionTarget {

  fun showProgress()

  fun hideProgress()

  fun showError()

  fun hideError()

  fun showUpdateError()

  fun setRefInputVisible(visible: Boolean)

  fun openOffers()

  fun openRefInput()

  fun showBalance(balance: User)
}
