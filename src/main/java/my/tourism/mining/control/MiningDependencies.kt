/*
 * Gives the mining screens the remote config and the miner storage through injected holders. Both
 * getters read their holder on every access, so they follow the current session and preferences
 * rather than a copy taken at construction.
 */
package my.tourism.mining.control

import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.config2.RemoteConfig
import my.tourism.miner.MinerStorage

/**
 * The miner config of the current session and the miner storage, for the mining screens.
 */
class MiningDependencies {
    lateinit var configHolder: SessionStore
    lateinit var preferences: AppPrefs

    /**
     * Without a session or miner section, a default RemoteConfig is used.
     */
    val config: RemoteConfig get() = configHolder.session?.data?.miner ?: RemoteConfig()
    val wallet: MinerStorage get() = preferences.repository

    /**
     * Injection fills the lateinit fields. Reading config or wallet before this throws.
     */
    init {
        TourismApplication.getAppComponent().injectMiningDependencies(this)
    }
}
