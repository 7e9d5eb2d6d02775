package my.tourism.referral.code

import my.tourism.ui.base.AttachablePresenter

class ReferralCodeViewImpl :AttachablePresenter<ReferralCodeView>(),ReferralCodeView{

    /**
     * Replayed by onViewReady, so a view attached later gets the same state.
     */
    private var hasCode:Boolean = false;

    // Replays the last state onto a newly attached view
    override fun onViewReady() {
        if(hasCode){
            showCodeSet();
        }else{
            showEnterCode2()
        }
    }

    override fun showEnterCode2() {
        view?.showEnterCode2();
        // Recorded even when no view is attached.
        hasCode = false;
    }

    override fun showCodeSet() {
        view?.showCodeSet();
        hasCode = true;
    }
}
