/*
 * Connects the shop fragment to MinerShopModel. It exposes the model's config, storage, user id
 * and days, forwards purchases, and keeps at most one balance subscription in a field.
 */
package my.tourism.minershop

import my.tourism.ui.base.list.ItemsSupplier
import my.tourism.ui.base.list.ListPresenter
import my.tourism.miner.MinerStorage
import my.tourism.config2.Miner
import rx.Subscription

class MinerShopPresenter : ListPresenter<Miner>() {
    override fun createRepository(): ItemsSupplier<Miner> =
            MinerShopModel()

    /**
     * The cast holds because createRepository returns a MinerShopModel.
     */
    private val model = getRepository() as MinerShopModel

    val config get() = model.config

    val userState get() = model.userState

    val uid get() = model.userId

    val days get() = model.days

    fun buyItem(minerItem: Miner): Boolean {
        return model.buyMiner(minerItem)
    }

    private var subscription: Subscription? = null

    /**
     * The listener gets every later balance change and is also called once at once with the
     * current balance, so callers need not wait for the first change.
     */
    fun observeBalance(listener: (balance: Long) -> Unit) {
        subscription = MinerStorage
                .balanceChanges()
                .subscribe { listener(it) }
        listener(
                userState.getBalance()
        )
    }

    /**
     * Does nothing when there is no subscription. Clearing the field lets a later observeBalance
     * start fresh.
     */
    fun unsubscribeBalance() {
        subscription?.unsubscribe()
        subscription = null
    }
}
