package my.tourism.services.update_config

import android.app.IntentService
import android.content.Intent
import cloud.money.server.mining.R
import my.tourism.config.AppConfig
import my.tourism.util.ConfigLoader
import n.d
import n.m.b

class DownloadUpdateService : IntentService("DownloadUpdate") {

    private val updateRepository = ConfigLoader()

    private fun subscribeUpdate() {
        val configGetter =
                if (resources.getBoolean(R.bool.use_offline_config)) fetchOfflineConfig()
                else fetchRemoteConfig()
        // The use_offline_config resource decides which ConfigLoader call runs. Both handlers only
        // print.
        configGetter.T(UpdatePrinter, ErrorPrinter)
    }

    private fun fetchRemoteConfig(): d<AppConfig> =
            updateRepository.loadConfig()

    private fun fetchOfflineConfig(): d<AppConfig> =
            updateRepository.loadOfflineConfig()

    override fun onHandleIntent(intent: Intent?) {
        // Nothing loads unless ConfigLoader reports an update is needed. The intent's contents are
        // never read.
        val remoteConfigLoad: Boolean = updateRepository.isUpdateNeeded()
        if (remoteConfigLoad) {
            subscribeUpdate()
        }
    }

    private object UpdatePrinter : b<AppConfig> {
        override fun a(update: AppConfig) {
            print(update)
        }
    }

    private object ErrorPrinter : b<Throwable> {
        override fun a(error: Throwable) {
            print(error)
        }
    }
}
