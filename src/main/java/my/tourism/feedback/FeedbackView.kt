/*
 * Operations FeedbackPresenter calls on its screen: switching between forms, progress, a
 * confirmation step, result messages and closing.
 */
package my.tourism.feedback

import my.tourism.ui.base.ActionTarget

interface FeedbackView : ActionTarget {

    fun showSent(mode: Int)

    fun showConfirmDialog(action: () -> Unit)

    fun showContactForm()

    fun setRating(rating: Float)

    fun showProgress()

    fun hideProgress()

    fun finish()

    fun showRatingForm()

    fun showMessage(stringResId: Int)

    fun showMessageForm()

    fun showSendError(mode: Int)

    fun clearForm()
}
