/*
 * An intent service that loads the app config, either from the offline source or remotely as
 * chosen by a boolean resource. It does so only when the config loader reports that an update is
 * due. The subscriber here only prints the emitted config or the error.
 */
package my.tourism.services.update_config

import android.app.IntentService
import android.content.Intent
import cloud.money.server.mining.R
import my.tourism.config.AppConfig
import my.tourism.util.ConfigLoader
import rx.Observable
import rx.functions.Action1

class DownloadUpdateService : IntentService("DownloadUpdate") {

    private val configLoader = ConfigLoader()

    private fun subscribeUpdate() {
        val configGetter =
                if (resources.getBoolean(R.bool.use_offline_config)) fetchOfflineConfig()
                else fetchRemoteConfig()
        configGetter.subscribe(UpdatePrinter, ErrorPrinter)
    }

    private fun fetchRemoteConfig(): Observable<AppConfig> =
            configLoader.loadConfig()

    private fun fetchOfflineConfig(): Observable<AppConfig> =
            configLoader.loadOfflineConfig()

    override fun onHandleIntent(intent: Intent?) {
        // This runs on the service's worker thread. When no update is due, the intent is handled
        // without any load.
        if (configLoader.shouldUpdateConfig()) {
            subscribeUpdate()
        }
    }

    private object UpdatePrinter : Action1<AppConfig> {
        override fun call(update: AppConfig) {
            print(update)
        }
    }

    private object ErrorPrinter : Action1<Throwable> {
        override fun call(error: Throwable) {
            print(error)
        }
    }
}
