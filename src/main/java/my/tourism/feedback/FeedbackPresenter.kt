/*
 * Holds the feedback screen's mode, event and starting rating, and picks the form to show. It
 * turns send requests into repository calls whose results drive progress, messages and closing on
 * the view. bind must run before any send, since sendContact reads the stored event and every
 * result message uses the stored mode. Contact and message sends wait for confirmation in a
 * dialog; rating sends go out at once.
 */
package my.tourism.feedback

import my.tourism.config.Event
import my.tourism.ui.base.BasePresenter

class FeedbackPresenter : BasePresenter<FeedbackView>() {

    private val repository = FeedbackRepository()
    private var mode: Int = MODE_MESSAGE
    private var ratingValue: Float? = null
    private var feedbackItem: Event? = null

    /**
     * Progress starts hidden as soon as the presenter is created.
     */
    init {
        view.hideProgress()
    }

    override fun createView(): FeedbackView = PendingViewPresenter()

    fun sendContact(name: String, email: String, phone: String) {
        // The request starts only from the dialog's confirm button. On success the view hides
        // progress, shows the mode's success text and closes. On error it shows the failure text
        // and stays open, so the user can retry.
        view.showConfirmDialog {
            view.showProgress()
            subscriptions.add(repository.sendItemFeedback(name, email, phone, feedbackItem)
                .subscribe({
                    view.hideProgress()
                    view.showSent(mode)
                    view.finish()
                }, {
                    view.hideProgress()
                    view.showSendError(mode)
                    it.printStackTrace()
                })
            )
        }
    }

    fun sendMessage(message: String, name: String, email: String, phone: String) {
        view.showConfirmDialog {
            view.showProgress()
            subscriptions.add(repository.sendTextFeedback(message, name, email, phone)
                .subscribe({
                    view.hideProgress()
                    view.showSent(mode)
                    view.finish()
                }, {
                    view.hideProgress()
                    view.showSendError(mode)
                    it.printStackTrace()
                })
            )
        }
    }

    fun sendRating(message: String, rating: Float) {
        view.showProgress()
        // Same success and error handling as the confirmed sends, but without a dialog.
        subscriptions.add(repository.rateApp(message, ratingValue, rating)
            .subscribe({
                view.hideProgress()
                view.showSent(mode)
                view.finish()
            }, {
                view.hideProgress()
                view.showSendError(mode)
                it.printStackTrace()
            })
        )
    }

    /**
     * A mode outside the three constants is stored but shows no form. A null rate sets the bar to
     * 2.0.
     */
    fun bind(newMode: Int, item: Event?, rate: Float?) {
        this.mode = newMode
        this.feedbackItem = item
        this.ratingValue = rate

        if (newMode == MODE_RATING) {
            view.setRating(rate ?: 2.0f)
            view.showRatingForm()
        } else if (newMode == MODE_MESSAGE) {
            view.showMessageForm()
        } else if (newMode == MODE_CONTACT) {
            view.showContactForm()
        }
    }

    /**
     * The raw ints stay private, and callers read them only through these getters, which is how
     * the fragment writes and compares modes.
     */
    companion object {
        private val MODE_MESSAGE = 0
        private val MODE_CONTACT = 1
        private val MODE_RATING = 2

        val messageMode: Int
            get() = MODE_MESSAGE

        val contactMode: Int
            get() = MODE_CONTACT

        val ratingMode: Int
            get() = MODE_RATING
    }
}
