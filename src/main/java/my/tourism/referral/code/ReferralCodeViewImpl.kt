/*
 * Forwards rate-button calls to the attached view when there is one and remembers the last state,
 * so onViewReady can replay it.
 */
package my.tourism.referral.code

import my.tourism.ui.base.AttachablePresenter

class ReferralCodeViewImpl :AttachablePresenter<ReferralCodeView>(),ReferralCodeView{

    /**
     * Starts false, so a view attached before any call has the button hidden.
     */
    private var rateButtonShown:Boolean = false;

    // Replays the last state onto a newly attached view
    override fun onViewReady() {
        if(rateButtonShown){
            showRateButton();
        }else{
            hideRateButton()
        }
    }

    override fun hideRateButton() {
        view?.hideRateButton();
        rateButtonShown = false;
    }

    override fun showRateButton() {
        view?.showRateButton();
        rateButtonShown = true;
    }
}
