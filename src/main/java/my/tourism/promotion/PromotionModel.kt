/*
 * Fetches the Event list from the API on an IO thread, stores each fetched list in the saved
 * config store, and delivers results on the main thread. Dependencies are injected in init, so api
 * and prefs are set before getItems can run. Errors are routed to fallbackToCache.
 */
package my.tourism.promotion

import cloud.money.server.mining.R
import javax.inject.Inject
import my.tourism.api.TourismApi
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.config.Event
import my.tourism.ui.base.list.ItemsSupplier
import my.tourism.util.AppInfo
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

class PromotionModel : ItemsSupplier<Event>() {
    @Inject
    lateinit var api: TourismApi

    @Inject
    lateinit var prefs: AppPrefs

    init {
        TourismApplication.getAppComponent().injectPromotionModel(this)
    }

    override fun getItems(): Observable<List<Event>> {
        return api.actions()
            .doOnNext { prefs.savedConfigStore.saveActions(it) }
            .onErrorResumeNext(Func1<Throwable, Observable<List<Event>>> {
                fallbackToCache(
                    it
                )
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    // Without a required connection, serve the saved or default actions instead of the error
    private fun fallbackToCache(throwable: Throwable): Observable<List<Event>> {
        val error: Observable<List<Event>> =
            Observable.error(throwable)
        // When the flag is true the error always propagates; otherwise saved actions win, then
        // defaults, and only if both are null is the error returned.
        if (!AppInfo.getBoolean(R.bool.should_has_internet)) {
            var actions = prefs.savedConfigStore.getActions()
            if (actions == null) actions = prefs.defaultConfigStore.getActions()
            if (actions != null) return Observable.just(actions)
        }
        return error
    }
}
