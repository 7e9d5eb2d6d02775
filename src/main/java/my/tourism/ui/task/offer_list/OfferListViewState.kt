/*
 * Acts as the presenter's view. It forwards each command to the attached view when there is one
 * and records it so onViewReady can replay it. Lasting state (offers, loading, button visibility)
 * is always stored. One-shot events (selected offer, completion, ad, store review) stay pending
 * only when no view received them.
 */
package my.tourism.ui.task.offer_list

import my.tourism.data.model.Offer
import my.tourism.ui.base.AttachablePresenter

class OfferListViewState : AttachablePresenter<OfferListView>(), OfferListView {

    private var adPending: Boolean = false
    private var storeReviewPending: Boolean = false
    private var offerCompletedPending: Boolean = false
    private var timerButtonVisible: Boolean = false
    private var completeButtonVisible: Boolean = false

    private var offers: List<Offer> = emptyList()
    private var offerPending: Offer? = null
    private var loading: Boolean = false

    override fun showSelectedOffer(offer: Offer) {
        view?.showSelectedOffer(offer)
        // Example: with no view, showSelectedOffer(x) keeps x; once a view exists, onViewReady
        // calls this again, which forwards x and clears it.
        offerPending = if (view == null) {
            offer
        } else {
            null
        }
    }

    override fun showOfferCompleted() {
        view?.showOfferCompleted()
        offerCompletedPending = view == null
    }

    override fun hideProgress() {
        view?.hideProgress()
        loading = false
    }

    override fun setCompleteButtonVisible(visible: Boolean) {
        view?.setCompleteButtonVisible(visible)
        completeButtonVisible = visible
    }

    override fun setTimerButtonVisible(visible: Boolean) {
        view?.setTimerButtonVisible(visible)
        timerButtonVisible = visible
    }

    /**
     * Replays progress, then the list, then the one-shot events, then the buttons. Each replay
     * goes through the same methods, so with a view present every pending flag is cleared.
     */
    override fun onViewReady() {
        if (loading) {
            showLoading()
        } else {
            hideProgress()
        }
        showOffers(offers)
        if (offerPending != null) {
            showSelectedOffer(offerPending!!)
        }
        if (offerCompletedPending) {
            showOfferCompleted()
        }
        if (adPending) {
            showAd()
        }
        if (storeReviewPending) {
            openStoreReview()
        }
        setTimerButtonVisible(timerButtonVisible)
        setCompleteButtonVisible(completeButtonVisible)
    }

    override fun showLoading() {
        view?.showLoading()
        loading = true
    }

    override fun showOffers(offers: List<Offer>) {
        view?.showOffers(offers)
        this.offers = offers
    }

    override fun openStoreReview() {
        view?.openStoreReview()
        storeReviewPending = view == null
    }

    override fun showAd() {
        view?.showAd()
        adPending = view == null
    }

}
