/*
 * Supplies the shop's miners from the remote config, keeping only those whose state allows showing
 * at the user's shop helper level, and forwards purchases to MinerStorage. Its dependencies are
 * injected in init. config falls back to a default RemoteConfig when the session or its data is
 * missing, and it is re-read on every access.
 */
package my.tourism.minershop

import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.ui.base.list.ItemsSupplier
import my.tourism.miner.MinerStorage
import my.tourism.config2.Miner
import my.tourism.config2.RemoteConfig
import rx.Observable

class MinerShopModel : ItemsSupplier<Miner>() {
    lateinit var configHolder: SessionStore
    val config: RemoteConfig
        get() = configHolder.session?.data?.miner ?: RemoteConfig()
    lateinit var preferences: AppPrefs
    val userState: MinerStorage get() = preferences.repository

    /**
     * getItems wraps a single snapshot of this filtered list, so later helper level changes need
     * another load.
     */
    private fun createItems(): List<Miner> {
        val state = preferences.sessionStats.state.shopHelperLevel
        return config.shop
                .filter {
                    it.itemState.isShowAllowed(state)
                }
    }

    override fun getItems(): Observable<List<Miner>> {
        return Observable.just(createItems())
    }

    fun buyMiner(minerItem: Miner): Boolean {
        return userState.buyMiner(minerItem)
    }

    val userId: String?
        get() = configHolder.session
                ?.uid

    val days: Long?
        get() = configHolder.session
                ?.userDays

    /**
     * Injection runs during construction, so the lateinit holders are set before any getter can
     * read them.
     */
    init {
        TourismApplication.getAppComponent()
                .injectMinerShopModel(this)
    }
}
