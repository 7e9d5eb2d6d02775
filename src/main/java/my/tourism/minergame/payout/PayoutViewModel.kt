/*
 * Presents the payout list and gives the screen the provider's config, wallet, withdrawal and
 * minimum-payout text. init fetches the repository built by createRepository and casts it to
 * PayoutItemsProvider, so both must stay the same type. Balance updates come from
 * MinerStorage.balanceChanges through a wrapping Action1.
 */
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
        model = getRepository() as PayoutItemsProvider
    }


    override fun createRepository(): ItemsSupplier<Payout> {
        return PayoutItemsProvider();
    }

    fun getConfig():RemoteConfig{
        return model.config;
    }

    fun getWallet():MinerStorage{
        return model.wallet;
    }

    fun withdraw():Observable<Boolean>{
        val result = model.withdraw();
        loadItems();
        return result;
    }

    fun subscribeBalance(listener:(Long)->Unit){
        subscription = MinerStorage.balanceChanges().subscribe(PayoutValueListener(listener));
        // Pushes the current balance at once, so the listener does not wait for the next change.
        listener.invoke(getWallet().getBalance());
    }

    fun unsubscribeBalance(){
        // A second call does nothing, since the field is cleared here.
        subscription?.unsubscribe();
        subscription = null;
    }



    fun getMinPayoutText():String{
        return model.buildMinPayoutText();
    }

    private class PayoutValueListener(private val listener: (Long) -> Unit):Action1<Long>{

        override fun call(l: Long) {
            listener.invoke(l);
        }
    }


}
