package my.tourism.taskoffer

import android.content.Context
import javax.inject.Inject
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.UserPrefs
import my.tourism.data.model.User
import my.tourism.network.task.TaskApiProvider
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Exposes the stored user and its update and error streams from UserPrefs.
 */
class TaskOfferModel {

    @Inject
    lateinit var context: Context
    @Inject
    lateinit var taskPrefs: UserPrefs

    init {
        // the API instance is created but not kept
        TaskApiProvider().taskApi()
        // Injection must run before taskPrefs is used, because reading a lateinit before it is set
        // throws.
        TourismApplication.getAppComponent().injectTaskOfferModel(this)
    }

    fun getUser(): User? = taskPrefs.user


    // Updates may be emitted on a background thread; the view is driven on the main thread.
    fun observeUserUpdateError(): Observable<Void> {
        return taskPrefs.userUpdateError.observeOn(AndroidSchedulers.mainThread())
    }
    fun observeUser(): Observable<User> {
        return taskPrefs.userUpdate.observeOn(AndroidSchedulers.mainThread())
    }

}
