/*
 * Provides a place's contacts. It returns the in-memory copy if there is one; otherwise it calls
 * the API, then keeps the result in memory and in the saved config store. When the request fails
 * and the app is configured not to need internet, it falls back to the saved contacts, then to the
 * default ones. The network call runs on the io scheduler and results arrive on the main thread.
 */
package my.tourism.ui.contacts

import javax.inject.Inject
import my.tourism.api.TourismApi
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.config.PlaceInfo
import my.tourism.util.AppInfo
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ContactsRepository {
    @Inject
    lateinit var prefs: AppPrefs

    @Inject
    lateinit var api: TourismApi
    var cachedContacts: PlaceInfo? = null

    init {
        TourismApplication.getAppComponent().injectContactsRepository(this)
    }

    fun loadContacts(): Observable<PlaceInfo> = when {
        // The cached path emits at once, without switching schedulers.
        cachedContacts != null -> Observable.just(cachedContacts!!)
        else -> api
                .contacts()
                .doOnNext { cachedContacts = it }
                .doOnNext { prefs.savedConfigStore.saveContacts(it) }
                .onErrorResumeNext(this::fallbackContacts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun fallbackContacts(throwable: Throwable): Observable<PlaceInfo> {
        // The original error is passed on when no fallback applies.
        val errorStream = Observable.error<PlaceInfo>(throwable)

        // if internet not necessary
        if (!AppInfo.getBoolean(cloud.money.server.mining.R.bool.should_has_internet)) {
            val savedContacts = prefs.savedConfigStore.getContacts()
            // Saved contacts take priority; the default store is read only when none are saved.
            val contacts = savedContacts ?: prefs.defaultConfigStore.getContacts()
            if (contacts != null)
                return Observable.just(contacts)
        }

        return errorStream
    }
}
