/*
 * Turns connectivity broadcasts into a stream: each onReceive pushes the current connected state
 * to a shared subject.
 */
package my.tourism.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import my.tourism.util.AppUtils2
import rx.subjects.PublishSubject

/**
 * Publishes whether a network is connected each time connectivity changes. CONNECTIVITY_ACTION
 * reaches only receivers registered at run time (API 24+).
 */
class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        connectivitySubject.onNext(AppUtils2.isNetworkConnected(context))
    }

    companion object {
        /**
         * A PublishSubject holds no value, so a subscriber hears only the changes that arrive
         * after it subscribes.
         */
        val connectivitySubject: PublishSubject<Boolean?> = PublishSubject.create()
    }
}
