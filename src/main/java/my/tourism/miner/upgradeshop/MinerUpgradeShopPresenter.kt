/*
 * Creates the shop model as its repository and passes purchases and config or storage reads
 * through to it. It also manages the balance subscription: subscribeBalance attaches a listener to
 * MinerStorage.balanceChanges and then calls it once with the stored balance, and
 * unsubscribeBalance cancels the subscription and clears the field, doing nothing when none is
 * held.
 */
package my.tourism.miner.upgradeshop

import my.tourism.ui.base.list.ItemsSupplier
import my.tourism.ui.base.list.ListPresenter
import my.tourism.miner.MinerStorage
import my.tourism.config2.RemoteConfig
import my.tourism.config2.Upgrade
import rx.Subscription
import rx.functions.Action1

class MinerUpgradeShopPresenter : ListPresenter<Upgrade>() {

    private var subscription: Subscription? = null
    private val model: MinerUpgradeShopModel = getRepository() as MinerUpgradeShopModel

    override fun createRepository(): ItemsSupplier<Upgrade> {
        return MinerUpgradeShopModel()
    }

    fun buyUpgrade(upgrade: Upgrade): Boolean {
        return model.buyUpgrade(upgrade)
    }

    val config: RemoteConfig get() = model.config
    val preferences: MinerStorage get() = model.minerStorage
    val userId: String? get() = model.userId
    val days: Long? get() = model.days


    fun subscribeBalance(listener: (Long) -> Unit) {
        subscription = MinerStorage.balanceChanges().subscribe(SubscriptionListener(listener))
        // This call gives the listener a value before any change is emitted.
        listener(preferences.getBalance())
    }

    fun unsubscribeBalance() {
        subscription?.unsubscribe()
        subscription = null
    }

    /**
     * Adapts the Kotlin function to the rx Action1 that subscribe takes.
     */
    private class SubscriptionListener(private val listener: (Long) -> Unit) : Action1<Long> {
        override fun call(t: Long) {
            listener(t)
        }
    }
}
