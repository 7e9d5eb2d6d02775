/*
 * Supplies the shop items: each request copies the configured upgrade list from the current
 * session's config, sets each copy's level from miner storage and emits the list as one Observable
 * value. Purchases go to MinerStorage. Config, storage, user id and day count are read fresh from
 * the injected holders on every access, with a default RemoteConfig when no session exists.
 */
package my.tourism.miner.upgradeshop

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.ui.base.list.ItemsSupplier
import my.tourism.miner.MinerStorage
import my.tourism.config2.RemoteConfig
import my.tourism.config2.Upgrade
import rx.Observable

class MinerUpgradeShopModel : ItemsSupplier<Upgrade>() {

    /**
     * Both are set by the injection in init; reading them before it throws.
     */
    lateinit var configHolder: SessionStore
    lateinit var preferences: AppPrefs

    init {
        TourismApplication.getAppComponent().injectMinerUpgradeShopModel(this)
    }

    override fun getItems(): Observable<List<Upgrade>> {
        return Observable.just(createItems())
    }

    // Deep-copies the configured shop via JSON and applies the stored levels.
    private fun createItems(): List<Upgrade> {
        // The JSON round trip makes new objects, so updateLevel changes copies and not the
        // config's own list.
        return Gson().toJson(config.upgradeShop).let {
            Gson().fromJson<ArrayList<Upgrade>>(it, ShopItemListType().type)
        }.also {
            it.forEach {
                it.updateLevel(minerStorage)
            }
        }
    }

    fun buyUpgrade(upgrade: Upgrade): Boolean {
        return minerStorage.buyUpgrade(upgrade)
    }

    /**
     * The subclass keeps the generic list type for Gson.
     */
    private class ShopItemListType : TypeToken<ArrayList<Upgrade>>()

    val config: RemoteConfig get() = configHolder.session?.data?.miner ?: RemoteConfig()
    val minerStorage: MinerStorage get() = preferences.repository
    val userId: String? get() = configHolder.session?.uid
    val days: Long? get() = configHolder.session?.userDays
}
