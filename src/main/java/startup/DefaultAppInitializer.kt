/*
 * Hooks ConnectivityReceiver into the application at start-up through the AppInitializer entry
 * point; nothing here unregisters it, so it lives as long as the application object.
 */
package startup

import android.content.IntentFilter
import android.net.ConnectivityManager
import my.tourism.app.AppInitializer
import my.tourism.app.TourismApplication
import my.tourism.receivers.ConnectivityReceiver

/**
 * The start-up work that TourismApplication runs last in onCreate: connectivity changes reach
 * only a receiver registered at run time, so it is registered here for the life of the process.
 */
class DefaultAppInitializer : AppInitializer() {
    override fun initialize(application: TourismApplication) {
        application.registerReceiver(ConnectivityReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
