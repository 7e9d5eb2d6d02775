package my.tourism.task.main

import android.content.Context
import android.os.Bundle
import javax.inject.Inject
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.UserPrefs
import my.tourism.data.model.MainScreenSettings
import my.tourism.data.model.User
import my.tourism.network.task.TaskApiProvider
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TaskRepository {

  init {
    TourismApplication.appComponent.inject(this)
  }

  @Inject
  lateinit var taskPrefs: UserPrefs

  @Inject
  lateinit var context: Context

  /**
   * The mode falls back to the MainScreenSettings default when no settings are stored.
   */
  val email get() = taskPrefs.settings?.validOffersScreen ?: MainScreenSettings.validOffersScreen

  /**
   * Without stored settings the referral input stays hidden.
   */
  val isOfferEnabled get() = taskPrefs.settings?.isUseRef ?: false

  private val api = TaskApiProvider().createTaskApi()

  fun observeBalance() = taskPrefs.getUserUpdate()

  /**
   * doOnNext stores the user in prefs on the io thread, before the result reaches the main thread.
   */
  fun loginWithPrefs(): Observable<User> =
      api.login(taskPrefs.email)
          .doOnNext { u ->
            taskPrefs.user = u
          }
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())

  fun getBalance(): User? = taskPrefs.user

  /**
   * Any non-null bundle counts, even an empty one.
   */
  fun hasSavedState(bundle: Bundle?) = bundle != null

  fun saveState(bundle: Bundle?) {

  }
}
