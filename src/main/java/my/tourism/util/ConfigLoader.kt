/*
 * Loads the app config from a list of candidate hosts or local paths, records it in the session
 * and the app's host, then fetches the ad list before emitting the config. Each host fetch is
 * wrapped so that a failure emits null, which lets the fastest-host merge or the ordered zip pick
 * a config or fall back to the current or saved one. loadConfig and loadOfflineConfig raise a
 * companion flag when they start, and they clear it, along with the try counter, and store the
 * time when the stream completes or fails. shouldUpdateConfig reads that shared state to decide
 * whether another load is due.
 */
package my.tourism.util

import android.content.Context
import cloud.money.server.mining.R
import my.tourism.ads.AdPrefs
import my.tourism.api.ApiProvider
import my.tourism.app.ConfigUpdater
import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.config.AppConfig
import my.tourism.services.update_config.UpdateManager
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.FuncN
import rx.schedulers.Schedulers
import java.util.Locale
import javax.inject.Inject

class ConfigLoader {
  @Inject lateinit var context: Context
  @Inject lateinit var configHolder: SessionStore
  @Inject lateinit var preferences: AppPrefs

  init {
    // The injected fields are lateinit, so injection must happen here before any other member
    // touches them.
    TourismApplication.getAppComponent().injectConfigLoader(this)
  }

  fun useOfflineConfig(): Boolean = context.resources.getBoolean(R.bool.use_offline_config)

  fun getConfigObservable2(useSavedOnError: Boolean = false): Observable<AppConfig>  {
    return getConfigObservable(AppInfo.getBoolean(R.bool.fastest_host), useSavedOnError)
        .doOnNext { config ->
          configHolder.session = config
          // A null config falls back to the default host, so the app host is always set to some
          // value.
          val host = config?.host ?: ConfigLoader.getDefaultHost(TourismApplication.getAppContext())
          TourismApplication.getSharedInstance().host = host
        }
        .flatMap { loadAdModelsNoError(it) }
  }

  fun loadAdModelsNoError(config: AppConfig?): Observable<AppConfig> {
    val adsObservable = ApiProvider.defaultApi.getAds(config?.formatAdListPath(preferences))
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    // Emits the config and then completes whether the ad request succeeds or fails, so ad errors
    // never reach the caller; the config is emitted before the ad config is saved.
    return Observable.create { s ->
      adsObservable
          .subscribe({ c ->
            s.onNext(config)
            AdPrefs(context).saveAdConfig(c)
            s.onCompleted()
          }, { e ->
            s.onNext(config)
            s.onCompleted()
          })
    }

  }

  private fun getConfigObservable(fastestHost: Boolean, useSavedOnError: Boolean): Observable<AppConfig> {
    val config = configHolder.session
    val saved = preferences.defaultConfigStore.getConfig()
    // if useSavedOnError then return current or saved config
    val onErrorConfig = if (useSavedOnError) config ?: saved else null

    return if (fastestHost) {
      val list = createHostObservables()
      // i counts failed hosts; with three hosts that all fail, i reaches 1 and 2 and the stream
      // goes on, then at 3 it stops, and last() yields null, which is replaced by onErrorConfig.
      var i = 0
      // stop at the first host that delivered a config, or after every host has failed
      Observable.merge(list)
          .takeUntil {
            if (it == null) i++
            !(it == null && i < list.size)
          }
          .last()
          .map { it ?: onErrorConfig as AppConfig }
    } else {
      // zip waits for every host and then picks the first non-null result in list order, so list
      // priority wins over response speed.
      Observable.zip(createHostObservables(), FuncN { (it.firstOrNull { result -> result != null } ?: onErrorConfig) as AppConfig })
    }
  }


  fun loadConfig(useSavedOnError: Boolean = false): Observable<AppConfig> {
    markUpdateStarted()
    // with `use_offline_config` set, extract the bundled config before loading
    if (useOfflineConfig()) {
      // The bundled config is prepared before any network load, and finishUpdate also runs once
      // that step completes.
      return ConfigUpdater().prepareConfig()
          .doOnCompleted { finishUpdate() }
          .flatMap { getConfigObservable2(useSavedOnError) }
          .applyUpdateCallbacks()
    } else return getConfigObservable2(useSavedOnError).applyUpdateCallbacks()
  }

  fun loadOfflineConfig(): Observable<AppConfig>{
    markUpdateStarted()
    // The replacement download runs first, and then the regular loadConfig path runs, which marks
    // the update as started again.
    return UpdateManager().downloadAndReplace()
        .flatMap{loadConfig()}
        .applyUpdateCallbacks()
  }



  private fun Observable<AppConfig>.applyUpdateCallbacks(): Observable<AppConfig> {
    // Stores the flag that shouldUpdateConfig(alwaysOnStart = true) checks before any period or
    // try limits apply.
    return doOnNext {
      preferences.alwaysUpdateOnStart = it.isAlwaysLoadOnStart
    }.doOnCompleted { finishUpdate() }.doOnError { finishUpdate() }
  }

  private fun fetchConfigFromHost(host: String): Observable<AppConfig> {
    return ApiProvider.createApi(host).getConfig()
        .map {
          // Tags the config with the host that served it, so getConfigObservable2 can make that
          // host the app's host.
          it.host = host
          it
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
  }

  private fun createHostObservables(): List<Observable<AppConfig?>> {
    val list = ArrayList<Observable<AppConfig?>>()
    for (path in getConfigPaths(context as TourismApplication)) {
      list.add(createHostObservable(path))
    }
    return list
  }


  private fun createHostObservable(host: String): Observable<AppConfig?> {
    // Turns a failure into null followed by completion, so one failing host cannot end the merge
    // or zip.
    return Observable.create { s ->
      fetchConfigFromHost(host)
          .subscribe({
            s.onNext(it)
            s.onCompleted()
          },
              {
                s.onNext(null)
                s.onCompleted()
              })
    }
  }

  private fun finishUpdate() {
    saveLastUpdateTime(System.currentTimeMillis())
    ConfigLoader.updateTryCount = 0
    ConfigLoader.updateInProgress = false
  }

  private fun markUpdateStarted() {
    ConfigLoader.updateInProgress = true
  }


  private fun saveLastUpdateTime(time: Long) {
    preferences.lastUpdateTime = time
  }

  private fun getLastUpdateTime(): Long = preferences.lastUpdateTime

  private val maxUpdatePeriod: Long
    get() = (context.resources.getString(R.string.max_update_period)).toLong()

  private val maxUpdateTries: Long
    get() = (context.resources.getString(R.string.max_update_tries)).toLong()


  fun shouldUpdateConfig(alwaysOnStart: Boolean = false): Boolean {
    if (alwaysOnStart && preferences.alwaysUpdateOnStart) {
      return true
    }
    // Counts every call that does not return early, including calls that end up returning false.
    updateTryCount++

    val maxPeriodUpdate = Math.abs(getLastUpdateTime() - System.currentTimeMillis()) > maxUpdatePeriod
    val maxTries = updateTryCount >= maxUpdateTries
    // Returns false while a load is running; otherwise it returns true once the time since the
    // last update, in milliseconds (abs also covers a clock set back), exceeds maxUpdatePeriod, or
    // once updateTryCount reaches maxUpdateTries, for example on the third call with a limit of 3.
    return !(ConfigLoader.updateInProgress ||
        (!maxPeriodUpdate && !maxTries))
  }

  companion object {
    /**
     * Shared by all instances, so the try count and the in-progress flag persist across
     * ConfigLoader objects.
     */
    private var updateTryCount: Long = 0
    private var updateInProgress: Boolean = false

    fun getHostUrls(): List<String> {
      val list = ArrayList<String>()
      // The default host comes first, so it has priority in the ordered zip.
      list.add(ConfigLoader.getDefaultHost(TourismApplication.getAppContext()))
      list.addAll(TourismApplication.getAppContext().resources.getStringArray(R.array.reserve_hosts))
      return list
    }

    fun getBaseUrl(): String {
      return TourismApplication.getSharedInstance().host
    }

    fun getConfigPaths(application: TourismApplication): List<String> {
      return if (application.resources.getBoolean(R.bool.use_offline_config)
      ) {
        val paths = ArrayList<String>()
        // Downloaded config paths come before the bundled ones.
        paths.addAll(getPathsList(application.downloadedConfigPath))
        paths.addAll(getPathsList(application.configPath))
        paths
      } else getLocalizedHostUrls()
    }

    private fun getPathsList(url: String): List<String> {
      val list = ArrayList<String>()
      if (AppInfo.getBoolean(R.bool.use_old_locale)) {
        val locale = Locale.getDefault()
        // With language "en", a url "X/" yields "X/en/" followed by "X/", so the localized path is
        // tried first.
        list.add(url + locale.language + "/")
      }
      list.add(url)
      return list
    }

    fun getDefaultHost(context: Context): String {
      val res = context.resources
      val hostEncoded = res.getBoolean(R.bool.host_enc)
      var host = res.getString(R.string.api_host)
      // an encoded host that cannot be decoded is used as it is
      if (hostEncoded) {
        // Two decoding modes are tried in turn before the raw string is kept.
        val decoded = host.decodePayload() ?: host.decodePayload(true, false)
        if (decoded != null) {
          host = decoded
        }
      }
      return host
    }

    fun getLocalizedHostUrls(): List<String> {
      val list = ArrayList<String>()
      for (url in getHostUrls()) {
        list.addAll(getPathsList(url))
      }
      return list
    }


  }

}
