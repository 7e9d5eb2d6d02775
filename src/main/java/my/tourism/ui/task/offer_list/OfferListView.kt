/*
 * Commands the offer list presenter sends to its screen; OfferListViewState implements them to
 * record commands while no screen is attached.
 */
package my.tourism.ui.task.offer_list

import my.tourism.data.model.Offer
import my.tourism.ui.base.ActionTarget

interface OfferListView : ActionTarget {

    fun showAd()
    fun showOffers(offers: List<Offer>)
    fun showLoading()
    fun setTimerButtonVisible(visible: Boolean)
    fun setCompleteButtonVisible(visible: Boolean)
    fun hideProgress()
    fun showOfferCompleted()
    fun showSelectedOffer(offer: Offer)
    fun openStoreReview()

}
