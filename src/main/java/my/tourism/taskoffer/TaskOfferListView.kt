/*
 * Callbacks for showing the user's balance and update failures.
 */
package my.tourism.taskoffer

import my.tourism.data.model.User
import my.tourism.ui.base.ActionTarget

interface TaskOfferListView : ActionTarget {
    fun showUpdateError()
    fun showBalance(user: User)
}
