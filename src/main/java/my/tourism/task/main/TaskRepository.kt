package my.tourism.task.main

import android.content.Context
import android.os.Bundle
import javax.inject.Inject
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.UserPrefs
import my.tourism.data.model.MainScreenSettings
import my.tourism.data.model.User
import my.tourism.task.auth.TaskAuthRepository
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class TaskRepository {

  init {
    TourismApplication.getAppComponent().injectTaskRepository(this)
  }

  @Inject
  lateinit var taskPrefs: UserPrefs

  @Inject
  lateinit var context: Context

  /**
   * The mode falls back to the MainScreenSettings default when no settings are stored.
   */
  val offersScreenMode get() = taskPrefs.settings?.validOffersScreen ?: MainScreenSettings.noneValue

  /**
   * Without stored settings the referral input stays hidden.
   */
  val isOfferEnabled get() = taskPrefs.settings?.isUseRef ?: false

  // Updates may be emitted on a background thread; the view is driven on the main thread.
  fun observeBalance() = taskPrefs.getUserUpdate().observeOn(AndroidSchedulers.mainThread())

  /**
   * TaskAuthRepository stores the settings and the user in prefs before the result reaches the
   * subscriber.
   */
  fun loginWithPrefs(): Observable<User> = TaskAuthRepository().login(taskPrefs.email)

  fun getUser(): User? = taskPrefs.user

  /**
   * Any non-null bundle counts, even an empty one.
   */
  fun hasSavedState(bundle: Bundle?) = bundle != null

  fun saveState(bundle: Bundle?) {

  }
}
