/*
 * Exposes the current AppConfig as a property backed by AppPrefs, reading currentConfig and
 * writing through applyCurrentConfig.
 */
package my.tourism.app

import android.content.Context
import my.tourism.app.prefs.AppPrefs
import my.tourism.config.AppConfig
import my.tourism.util.AppUtils

class SessionStore(private val context: Context) {
    private val store: AppPrefs = AppUtils.getAppPreferences(context)
    var session: AppConfig?
        get() = store.currentConfig
        set(appConfig) = store.applyCurrentConfig(appConfig)
}
