package my.tourism.minergame.payout

import my.tourism.miner.MinerStorage
import my.tourism.config2.Payout
import my.tourism.config2.RemoteConfig
import my.tourism.ui.base.list.ItemsSupplier
import my.tourism.ui.base.list.ListPresenter
import rx.Observable
import rx.Subscription
import rx.functions.Action1

class PayoutViewModel : ListPresenter<Payout>() {

    private val model:PayoutItemsProvider
    private var subscription:Subscription? = null;

    init {
        // The cast holds only while createRepository returns a PayoutItemsProvider.
        model = getRepository() as PayoutItemsProvider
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

    fun observeEligibility():Observable<Boolean>{
        val d = model.observeWithdrawable();
        loadItems();
        return d;
    }

    fun subscribeBalance(l:(Long)->Unit){
        subscription = MinerStorage.balanceChanges().subscribe(PayoutValueListener(l));
        // The current balance is pushed once right away, so the callback fires before any change
        // arrives.
        l.invoke(getPreferences().getBalance());
    }

    fun unsubscribe2(){
        subscription?.unsubscribe();
        // Clearing the field makes a repeated call do nothing.
        subscription = null;
    }



    fun getTitle():String{
        return model.buildDebugInfo();
    }

    private class PayoutValueListener(private val listener: (Long) -> Unit):Action1<Long>{

        override fun call(l: Long) {
            listener.invoke(l);
        }
    }


}
