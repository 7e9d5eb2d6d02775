package my.tourism.referral.code

import my.tourism.app.TourismApplication
import my.tourism.miner.MinerStorage
import my.tourism.config2.RemoteConfig
import my.tourism.mining.control.MiningDependencies
import my.tourism.rating.RatingDialog
import my.tourism.ui.base.BasePresenter

class ReferralCodePresenter:BasePresenter<ReferralCodeView>(){

    private val dependencies: MiningDependencies

    init {
        dependencies = MiningDependencies()
        // Runs during construction, so dependencies must be assigned above this call.
        refreshView();
    }



    private fun isEligible():Boolean{
        if(getConfig().textRateAppButton == null){
            return false;
        }

        val appConfig = dependencies.configHolder.session;
        val days = appConfig?.userDays;
        if(days == null){
            return false;
        }

        if(days < getConfig().showRateButtonDay) {
            return false;
        }

        // A rate click day of -1 means never clicked. Otherwise the result is true only within
        // rateButtonDaysAfterClick days of the click. With a click on day 10 and a limit of 3,
        // days 10 to 12 give true and day 13 gives false.
        if( getWallet().getRateClickDay() == -1L || getConfig().rateButtonDaysAfterClick > (days - getWallet().getRateClickDay()) ){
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

    fun getConfig():RemoteConfig{
        return dependencies.config;
    }

    fun getWallet():MinerStorage{
        return dependencies.wallet;
    }

    fun onRateAppClick(){

        // Records the current user day as the click day. With no app config it stores -1, which
        // isEligible reads as never clicked.
        getWallet().setRateClickDay(dependencies.configHolder.session?.userDays ?: -1L);

        RatingDialog.openStoreListing(TourismApplication.getAppContext());
        refreshView();
    }



}
