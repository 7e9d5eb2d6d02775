/*
 * Drives the offer list screen. It loads offers on attach and on restore, and records the offer
 * the user selects in the model. When a review is pending, it completes that offer and reloads.
 * createView supplies an OfferListViewState, which records UI commands so they can be replayed
 * once a screen is ready.
 */
package my.tourism.ui.task.offer_list

import android.os.Bundle
import my.tourism.data.model.Offer
import my.tourism.ui.base.BasePresenter

class OfferListPresenter : BasePresenter<OfferListView>() {

    private val model = OfferListModel()
    private var restored = false

    override fun attachView(view: OfferListView) {
        super.attachView(view)
        loadOffers()
    }

    override fun createView() =
        OfferListViewState()

    fun onAdRequested() =
        view.showAd()

    /**
     * Offers with a timer cannot be selected; clicks on them are ignored.
     */
    fun onOfferClicked(offer: Offer) {
        if (!offer.hasTimer()) {
            selectOffer(offer)
        }
    }

    fun onReturnedFromStore() {}

    /**
     * The flag is cleared before completing so a repeated call cannot complete twice. currentOffer
     * is reset in every case. The offer leaves the local list at once, while the screen only
     * changes after the reload that follows completion.
     */
    fun checkPendingReview() {
        val offer = model.currentOffer
        if (OfferListModel.reviewPending && offer != null) {
            OfferListModel.reviewPending = false
            completeSelected(offer)
            model.removeCurrentOffer()
        }
        model.currentOffer = null
    }

    fun saveState(savedInstanceState: Bundle?) {
        model.saveState(savedInstanceState)
    }

    /**
     * After the first restore returns true, later calls return true without reloading; attachView
     * loads as well, so a restore can start a second load.
     */
    fun restoreState(savedInstanceState: Bundle?): Boolean {
        if (restored) {
            return true
        }
        restored = model.restoreState(savedInstanceState)
        loadOffers()

        return restored
    }

    private fun completeSelected(offer: Offer) {
        view.showOfferCompleted()
        model.completeOffer(offer).subscribe({
            loadOffers()
        }, {
            loadOffers()
        })
    }

    internal fun loadOffers() {
        view.showLoading()
        model.loadOffers().subscribe({ offerList ->
            view.hideProgress()
            view.showOffers(offerList)
            updateButtons(offerList)
        }, {
            view.hideProgress()
            view.showOffers(model.offers ?: emptyList())
        })
    }

    internal fun loadReviewedOffers() {
        // Opens the store review instead of showing loading, but still hides progress when the
        // result arrives.
        view.openStoreReview()
        model.loadReviewedOffers().subscribe({ offerList ->
            view.hideProgress()
            view.showOffers(offerList)
            updateButtons(offerList)
        }, {
            view.hideProgress()
            view.showOffers(model.offers ?: emptyList())
        })
    }

    private fun selectOffer(offer: Offer) {
        model.currentOffer = offer
        view.showSelectedOffer(offer)
    }

    /**
     * Only offers with a timer count. Example: A has a timer and review replacement, B has a timer
     * and ad replacement. isComplete and isTimer both become true, then isTimer is forced false,
     * so only the complete button shows.
     */
    private fun updateButtons(offers: List<Offer>) {
        var isComplete = false
        var isTimer = false
        for (offer in offers) {
            if (offer.hasTimer() && offer.isReplaceTimerByReview) {
                isComplete = true
            }
            if (offer.hasTimer() && offer.isReplaceTimerByAd) {
                isTimer = true
            }
        }
        if (isComplete) isTimer = false
        view.setTimerButtonVisible(isTimer)
        view.setCompleteButtonVisible(isComplete)
    }

}
