package my.tourism.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import rx.subjects.PublishSubject

/**
 * Publishes whether a network is connected each time connectivity changes. CONNECTIVITY_ACTION
 * reaches only receivers registered at run time (API 24+).
 */
class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        connectivitySubject.onNext(manager?.activeNetworkInfo?.isConnected == true)
    }

    companion object {
        val connectivitySubject: PublishSubject<Boolean?> = PublishSubject.create()
    }
}
