package my.tourism.referral.code

import my.tourism.app.TourismApplication
import my.tourism.miner.MinerStorage
import my.tourism.config2.RemoteConfig
import my.tourism.mining.control.MiningDependencies
import my.tourism.rating.RatingDialog
import my.tourism.ui.base.BasePresenter

class ReferralCodePresenter:BasePresenter<ReferralCodeView>(){

    private val stats: MiningDependencies

    init {
        stats = MiningDependencies()
        // Runs during construction, so stats must be assigned above this call.
        refreshView();
    }



    private fun isEligible():Boolean{
        if(getReferralInfo().textRateAppButton == null){
            return false;
        }

        val appConfig = stats.configHolder.session;
        val days = appConfig?.userDays;
        if(days == null){
            return false;
        }

        if(days < getReferralInfo().showRateButtonDay) {
            return false;
        }

        // A rate click day of -1 means never clicked. Otherwise the result is true only within
        // rateButtonDaysAfterClick days of the click. With a click on day 10 and a limit of 3,
        // days 10 to 12 give true and day 13 gives false.
        if( getPreferences().getRateClickDay() == -1L || getReferralInfo().rateButtonDaysAfterClick > (days - getPreferences().getRateClickDay()) ){
            return true;
        }

        return false;
    }

    private fun refreshView(){
        if(!isEligible()){
            view.hideRateButton();
        }else{
            view.showRateButton();
        }
    }


    override fun createView(): ReferralCodeView {
        return ReferralCodeViewImpl();
    }

    fun getReferralInfo():RemoteConfig{
        return stats.config;
    }

    fun getPreferences():MinerStorage{
        return stats.wallet;
    }

    fun onRateAppClick(){

        // Records the current user day as the click day. With no app config it stores -1, which
        // isEligible reads as never clicked.
        getPreferences().setRateClickDay(stats.configHolder.session?.userDays ?: -1L);

        RatingDialog.openStoreListing(TourismApplication.getAppContext());
        refreshView();
    }



}
