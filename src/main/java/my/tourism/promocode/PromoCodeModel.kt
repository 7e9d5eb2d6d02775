/*
 * Sends a promo code request for the stored user and saves the user record it returns. UserPrefs
 * is injected in init, so it is set before any method reads it. The request runs on the io
 * scheduler, and results reach the main thread after the returned user has replaced the stored
 * one.
 */
package my.tourism.promocode

import javax.inject.Inject
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.UserPrefs
import my.tourism.data.model.User
import my.tourism.network.task.TaskApi
import my.tourism.network.task.TaskApiProvider
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PromoCodeModel {
    val api: TaskApi
        get() {
            val apiProvider = TaskApiProvider()
            return apiProvider.taskApi()
        }

    @Inject
    lateinit var userPrefs: UserPrefs

    init {
        TourismApplication.getAppComponent().injectPromoCodeModel(this)
    }

    fun getCurrentUser(): User? {
        return userPrefs.user
    }

    fun requestPromoCode(id: Long): Observable<User> {
        val api = api
        // A stored user is required. If none is saved, the request fails with an error.
        val user = userPrefs.user ?: return Observable.error(IllegalStateException("No stored user"))

        return api.getRefCode(user.id, id).doOnNext {
            userPrefs.user = it
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

}
