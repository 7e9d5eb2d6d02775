/*
 * Supplies the child actions of one parent action to a list screen. getItems fetches them from the
 * app server at the parent's formatted path, saves each successful answer, falls back to a stored
 * list when the request fails, and filters the result by availability and language. isNewAction
 * and saveAction share the set of used ids kept in AppPrefs, so recording an item clears its new
 * mark. The injected fields are filled from init, so they are set before any method runs.
 */
package my.tourism.actionlist

import android.content.Context
import javax.inject.Inject
import cloud.money.server.mining.R
import my.tourism.api.TourismApi
import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.config.Action
import my.tourism.ui.base.list.ItemsSupplier
import my.tourism.util.AppInfo
import my.tourism.util.AppUtils2
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ActionListPresenter : ItemsSupplier<Action>() {

    @Inject lateinit var api: TourismApi
    @Inject lateinit var context: Context
    @Inject lateinit var configHolder: SessionStore
    @Inject lateinit var prefs: AppPrefs

    /**
     * The parent whose children are listed; set it before getItems. While it is null, both the
     * request path and the key of the saved list are null.
     */
    var action: Action? = null

    init {
        TourismApplication.getAppComponent().injectActionListPresenter(this)
    }

    /**
     * The fallback is used only when should_has_internet is false. The saved copy wins over the
     * default one. If neither exists, the original error is passed on.
     */
    private fun loadFallbackList(originError: Throwable): Observable<List<Action>> {
        val errorObservable = Observable.error<List<Action>>(originError)
        if (!AppInfo.getBoolean(R.bool.should_has_internet)) {
            // Only a missing saved list moves on to the default store; a saved empty list is
            // returned as it is.
            var list: List<Action>? = prefs.savedConfigStore.getLists(action?.id)
            if (list == null) list = prefs.defaultConfigStore.getLists(action?.id)
            if (list != null) return Observable.just(list)
        }
        return errorObservable
    }

    /**
     * The unfiltered server list is cached before filtering. Because map comes after
     * onErrorResumeNext, fallback lists are filtered the same way. Work runs on io and results
     * arrive on the main thread.
     */
    override fun getItems(): Observable<List<Action>> = api.actionList(action?.formatPath(prefs))
        .doOnNext { list -> prefs.savedConfigStore.saveLists(action?.id, list) }
        .onErrorResumeNext { error -> loadFallbackList(error) }
        .map { list -> filterActions(list) }
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun saveAction(item: Action) {
        prefs.addUsedUrlId(item.id)
    }

    fun filterActions(items: List<Action>): List<Action> {
        // Items whose fl holds the lowercased system language are dropped. For example, a system
        // language of "EN" becomes "en" and removes every item whose fl contains "en".
        val lang = AppInfo.getSystemLanguage().lowercase()
        return AppUtils2.filterAvailableItems(context, items, configHolder.session)
            .filter { item -> !item.fl.contains(lang) } // Block disabled languages
    }

    /**
     * True only when the parent shows status "new", the item has an id, and saveAction has not
     * recorded that id yet.
     */
    fun isNewAction(item: Action): Boolean {
        // Copied to a local so the null check and the later reads see the same parent.
        val current = action
        if (current != null && current.showStatusNew && item.id != null) {
            if (!prefs.isUsedUrlId(item.id)) return true
        }
        return false
    }

}
