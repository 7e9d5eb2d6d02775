package my.tourism.minergame.payout

import my.tourism.miner.MinerStorage
import my.tourism.config2.Payout
import my.tourism.config2.RemoteConfig
import my.tourism.ui.base.list.ItemsSupplier
import my.tourism.ui.base.list.ListPresenter
import n.d
import n.k_2
import n.m.b

class PayoutViewModel : ListPresenter<Payout>() {

    private val model:PayoutItemsProvider
    private var subscription:k_2? = null;

    init {
        // The cast holds only while createRepository returns a PayoutItemsProvider.
        model = repository as PayoutItemsProvider
    }


    override fun createRepository(): ItemsSupplier<Payout> {
        return PayoutItemsProvider();
    }

    fun getPayoutInfo():RemoteConfig{
        return model.config;
    }

    fun getPreferences():MinerStorage{
        return model.wallet;
    }

    fun observeEligibility():d<Boolean>{
        val d = model.observeWithdrawable();
        loadItems();
        return d;
    }

    fun subscribeBalance(l:(Long)->Unit){
        subscription = MinerStorage.balanceChanges().S(PayoutValueListener(l));
        // The current balance is pushed once right away, so the callback fires before any change
        // arrives.
        l.invoke(getPreferences().balance);
    }

    fun unsubscribe2(){
        subscription?.e();
        // Clearing the field makes a repeated call do nothing.
        subscription = null;
    }



    fun getTitle():String{
        return model.buildDebugInfo();
    }

    private class PayoutValueListener(private val listener: (Long) -> Unit):b<Long>{

        override fun a(l: Long) {
            listener.invoke(l);
        }
    }


}
