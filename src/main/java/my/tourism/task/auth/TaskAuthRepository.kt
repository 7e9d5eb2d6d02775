/*
 * Fetches the task settings, then logs the user in, writing each into the injected UserPrefs
 * before handing the user to the caller. The settings are written on the io thread, while the user
 * is written on the main thread because its doOnNext comes after observeOn. Nothing runs until the
 * caller subscribes.
 */
package my.tourism.task.auth

import javax.inject.Inject
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.UserPrefs
import my.tourism.data.model.User
import my.tourism.network.task.TaskApiProvider
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Logs the task user in and keeps the result in UserPrefs: the task settings (get_settings.php)
 * and the user (login.php).
 */
class TaskAuthRepository {

  @Inject
  lateinit var taskPrefs: UserPrefs

  init {
    // Runs before api is created, because init blocks and property initializers run in the order
    // they are declared.
    TourismApplication.getAppComponent().injectTaskAuthRepository(this)
  }

  private val api = TaskApiProvider().taskApi()

  /**
   * The settings are stored first, then the user; storing the user emits it on
   * UserPrefs.userUpdate. A null email is left out of the query.
   */
  fun login(email: String?): Observable<User> =
      api.getSettings()
          .doOnNext { settings -> taskPrefs.settings = settings }
          .flatMap { api.login(email) }
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnNext { user -> taskPrefs.user = user }
}
