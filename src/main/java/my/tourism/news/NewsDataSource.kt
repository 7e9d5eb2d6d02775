/*
 * Supplies the news list as an Rx stream: it requests news from the API, stores each successful
 * result in the saved config store, and on any error, including one raised while saving, may
 * substitute stored news. Work is subscribed on the IO scheduler and delivered on the Android main
 * thread. The injected fields are filled in the initializer, so they are set before getItems can
 * be called.
 */
package my.tourism.news

import cloud.money.server.mining.R
import my.tourism.api.TourismApi
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.data.Content
import my.tourism.ui.base.list.ItemsSupplier
import my.tourism.util.AppInfo
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import javax.inject.Inject

class NewsDataSource : ItemsSupplier<Content>() {

    @Inject
    lateinit var api: TourismApi

    @Inject
    lateinit var prefs: AppPrefs

    init {
        // This must run in init so the lateinit api and prefs are assigned before any use.
        TourismApplication.getAppComponent().injectNewsDataSource(this)
    }

    override fun getItems(): Observable<List<Content>> {
        return api.news()
                .doOnNext { prefs.savedConfigStore.saveNews(it) }
                .onErrorResumeNext { throwable -> getFallbackData(throwable) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun getFallbackData(throwable: Throwable): Observable<List<Content>> {
        var result: Observable<List<Content>> = Observable.error(throwable)
        if (AppInfo.getBoolean(R.bool.should_has_internet)) {
            return result
        }

        // Without a required connection, use the saved news, then the default config's news
        var fallbackData = prefs.savedConfigStore.getNews()
        if (fallbackData == null) {
            fallbackData = prefs.defaultConfigStore.getNews()
        }
        if (fallbackData != null) {
            result = Observable.just(fallbackData)
        }
        return result
    }
}
