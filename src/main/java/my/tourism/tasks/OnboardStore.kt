/*
 * Keeps a map from site to LoginCredentials as one JSON string under a single key of a private
 * preferences file. Every read parses the whole map again, and every save rewrites all of it.
 */
package my.tourism.tasks

import android.content.Context
import javax.inject.Inject
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.config.LoginCredentials
import my.tourism.util.parseMap
import my.tourism.util.toJson

/**
 * Logins saved by the password manager, one per site, kept encoded in their own preferences.
 */
class OnboardStore {

    @Inject
    lateinit var prefs: AppPrefs

    private val store = TourismApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    init {
        TourismApplication.getAppComponent().injectOnboardStore(this)
    }

    /**
     * The result is a fresh HashMap, so changing it touches nothing stored until saveCredentials
     * writes it back.
     */
    private fun readAll(): MutableMap<String, LoginCredentials> = HashMap(parseMap(store.getString(SITES_KEY, null)))

    /**
     * A null site gives null without reading the preferences.
     */
    fun getCredentials(site: String?): LoginCredentials? = site?.let { readAll()[it] }

    fun allCredentials(): Map<String, LoginCredentials> = readAll()

    fun saveCredentials(site: String, credentials: LoginCredentials) {
        val all = readAll()
        all[site] = credentials
        // Saving a site that is already stored replaces its credentials; apply writes to disk in
        // the background.
        store.edit().putString(SITES_KEY, toJson(all)).apply()
    }

    /** Forgets every saved login (the PIN reset calls this). */
    fun clear() {
        // Wipes the whole preferences file, not just SITES_KEY.
        store.edit().clear().apply()
    }

    companion object {
        private const val PREFS_NAME = "onboard_store"
        private const val SITES_KEY = "sites"
    }
}
