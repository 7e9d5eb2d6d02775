/*
 * Supplies payouts from MinerStorage to the list and performs withdrawals with limits from the
 * RemoteConfig. The config and storage come from fields that are injected in init. Each getter
 * reads them on every call, so a new session config is picked up without recreating the provider.
 */
package my.tourism.minergame.payout

import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.config2.Payout
import my.tourism.config2.RemoteConfig
import my.tourism.miner.MinerStorage
import my.tourism.ui.base.list.ItemsSupplier
import rx.Observable

/**
 * The payouts recorded on this device, and the withdrawal of the balance.
 */
class PayoutItemsProvider : ItemsSupplier<Payout>() {
    lateinit var configHolder: SessionStore
    lateinit var preferences: AppPrefs

    /**
     * Injection fills the lateinit fields. Reading config or wallet before this throws.
     */
    init {
        TourismApplication.getAppComponent().injectPayoutItemsProvider(this)
    }

    /**
     * Without a session or miner section, a default RemoteConfig is used.
     */
    val config: RemoteConfig get() = configHolder.session?.data?.miner ?: RemoteConfig()
    val wallet: MinerStorage get() = preferences.repository

    override fun getItems(): Observable<List<Payout>> {
        // The storage is read when getItems is called, not when the observable is subscribed.
        return Observable.just(wallet.readPayouts())
    }

    /**
     * Pays out the whole balance when it reaches the minimum, reporting it to the payout URL
     * first when one is set. Emits whether the payout was made.
     */
    fun withdraw(): Observable<Boolean> {
        return wallet.payoutOrOffline(config.minPayout, config.urlPayout)
    }

    /**
     * The minimum payout line shown above the list.
     */
    fun buildMinPayoutText(): String {
        // listOfNotNull drops a missing textMinPayout, leaving only the formatted amount.
        return listOfNotNull(config.textMinPayout, config.formatCurrency(config.minPayout, true))
            .joinToString(" ")
    }
}
