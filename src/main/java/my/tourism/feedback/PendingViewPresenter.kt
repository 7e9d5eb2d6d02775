package my.tourism.feedback

import my.tourism.ui.base.AttachablePresenter

/**
 * Forwards every call to the attached view and remembers what a later view must see: the form and
 * progress state are replayed on every attach, one-shot calls only when no view received them.
 */
class PendingViewPresenter : AttachablePresenter<FeedbackView>(), FeedbackView {

    /**
     * Tracked even with a view attached, so onViewReady always pushes either showProgress or
     * hideProgress.
     */
    private var loading = false
    /** Mode of the last form shown (FeedbackPresenter mode values); null before any. */
    private var form: Int? = null
    private var pendingRating: Float? = null
    private var pendingConfirm: (() -> Unit)? = null
    private var pendingClear: Boolean = false
    private var pendingSent: Int? = null
    private var pendingSendError: Int? = null
    private var pendingMessage: Int? = null
    private var pendingFinish: Boolean = false

    override fun showMessageForm() {
        view?.showMessageForm()
        form = FeedbackPresenter.messageMode
    }

    override fun showContactForm() {
        view?.showContactForm()
        form = FeedbackPresenter.contactMode
    }

    override fun showRatingForm() {
        view?.showRatingForm()
        form = FeedbackPresenter.ratingMode
    }

    override fun setRating(rating: Float) {
        view?.setRating(rating)
        pendingRating = if (view != null) null else rating
    }

    override fun showProgress() {
        view?.showProgress()
        loading = true
    }

    override fun hideProgress() {
        view?.hideProgress()
        loading = false
    }

    override fun showConfirmDialog(action: () -> Unit) {
        view?.showConfirmDialog(action)
        pendingConfirm = if (view != null) null else action
    }

    override fun clearForm() {
        view?.clearForm()
        pendingClear = view == null
    }

    override fun showSent(mode: Int) {
        view?.showSent(mode)
        pendingSent = if (view != null) null else mode
    }

    override fun showSendError(mode: Int) {
        view?.showSendError(mode)
        pendingSendError = if (view != null) null else mode
    }

    override fun showMessage(stringResId: Int) {
        view?.showMessage(stringResId)
        pendingMessage = if (view != null) null else stringResId
    }

    override fun finish() {
        view?.finish()
        pendingFinish = view == null
    }

    /**
     * Replayed calls run with the view attached, so the one-shot setters clear their own pending
     * field. The rating is set before its form, and finish runs last.
     */
    override fun onViewReady() {
        pendingRating?.let { setRating(it) }
        when (form) {
            FeedbackPresenter.messageMode -> showMessageForm()
            FeedbackPresenter.contactMode -> showContactForm()
            FeedbackPresenter.ratingMode -> showRatingForm()
        }

        if (loading) {
            showProgress()
        } else {
            hideProgress()
        }

        pendingConfirm?.let { showConfirmDialog(it) }
        if (pendingClear) clearForm()
        pendingSent?.let { showSent(it) }
        pendingSendError?.let { showSendError(it) }
        pendingMessage?.let { showMessage(it) }
        if (pendingFinish) finish()
    }
}
