/*
 * Gathers what a splash flow checks and loads, reading an injected session store, preferences and
 * context. It provides a timed delay, network and update checks, PIN and onboarding state, and the
 * config load. Injection happens in the init block, so the injected fields are set before any
 * other member runs. The config load goes through adLoader and prefers a saved config when the app
 * does not require internet.
 */
package my.tourism.ui.splash_screen

import android.content.Context
import cloud.money.server.mining.R
import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.config.Action
import my.tourism.config.ActionUtils
import my.tourism.config.AppConfig
import my.tourism.util.AppInfo
import my.tourism.util.AppUtils2
import my.tourism.util.ConfigLoader
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import javax.inject.Inject

class SplashScreenModel {
    @Inject
    lateinit var context: Context
    @Inject
    lateinit var configHolder: SessionStore

    @Inject
    lateinit var preferences: AppPrefs

    /**
     * Injection must run first because the session check below reads configHolder. adLoader is
     * initialized after this block, in declaration order.
     */
    init {
        TourismApplication.getAppComponent().injectSplashScreen(this)
        // Without a session, 31 is recorded as the installation build.
        if (this.configHolder.session == null) {
            this.preferences.setInstallationBuild(31)
        }

    }

    val adLoader: ConfigLoader = ConfigLoader()

    fun createSplashDelay(): Observable<Any> {
        // Thread.sleep blocks a fresh thread for the configured delay. The observable then emits a
        // single null item and completes, and both reach subscribers on the main thread.
        val delay = this.context.getResources().getInteger(R.integer.splash_screen_delay).toLong()
        return Observable.create<Any> { subscriber ->
            Thread.sleep(delay)
            subscriber.onNext(null)
            subscriber.onCompleted()
        }.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
    }

    fun isNetworkAvailable(): Boolean {
        return AppUtils2.isNetworkConnected(this.context)
    }

    fun shouldHaveInternet(): Boolean {
        return AppInfo.getBoolean(R.bool.should_has_internet)
    }

    fun isUpdateRequired(): Boolean {
        // Throws if there is no session. Strictly greater: a server version of 32 asks for an
        // update, 31 does not.
        return this.configHolder.session!!.getAppVersion() > 31
    }

    fun hasPin(): Boolean {
        return this.preferences.hasPin()
    }

    fun wasPinScreenShown(): Boolean {
        return this.preferences.isPinInitShow
    }

    fun getUpdateUrl(): String? {
        val session = this.configHolder.session
        return session?.getUpdateUrl()
    }

    fun shouldShowPinFirstTime(): Boolean {
        val session = this.configHolder.session
        // No session counts as showing the PIN screen.
        return session == null || session.getShowPinFirstTime()
    }

    fun hasPinItem(): Boolean {
        // Checks the nav menu, then the buttons, then the pager, and returns on the first match.
        // Because a missing list counts as a match, a null session returns true. Example: a nav
        // menu without the PIN path plus null buttons also returns true.
        val session = this.configHolder.session
        if (!this.hasMatchingItem(session?.getNavMenu())) {
            val buttonsSession = this.configHolder.session
            if (!this.hasMatchingItem(buttonsSession?.getButtons())) {
                val pagerSession = this.configHolder.session
                return this.hasMatchingItem(pagerSession?.getPager())
            } else {
                return true
            }
        } else {
            return true
        }
    }

    // A missing list counts as a match.
    private fun hasMatchingItem(items: List<Action>?): Boolean {
        if (items == null) {
            return true
        }

        return items.any { it.path == ActionUtils.actionNavigatePin }
    }

    fun saveOnboardingVersion() {
        val session = this.configHolder.session
        // The version is saved only when session, data and onboarding are all present.
        if (session != null) {
            val data = session.getData()
            if (data != null) {
                val onboarding = data.getOnboarding()
                if (onboarding != null) {
                    this.preferences.setOnboardingId(onboarding.getVersion())
                }
            }
        }

    }

    /**
     * True when onboarding exists and either no id is saved, or the saved id differs and
     * showOnUpdate is set. Example: saved version 1, current version 2 and showOnUpdate false
     * gives false.
     */
    fun hasNewOnboarding(): Boolean {
        val session = this.configHolder.session
        if (session != null) {
            val data = session.getData()
            if (data != null) {
                val onboarding = data.getOnboarding()
                if (onboarding != null) {
                    val savedId = this.preferences.onboardingId
                    if (savedId != null) {
                        if (savedId == onboarding.getVersion() || !onboarding.getShowOnUpdate()) {
                            return false
                        }
                    }

                    return true
                }
            }
        }

        return false
    }

    fun loadAdModels(): Observable<AppConfig> {
        // Both values are read before branching, and shouldUpdate is used only in the first
        // branch.
        val savedConfig = this.preferences.getSavedConfigStore().getConfig()
        val shouldUpdate = this.adLoader.shouldUpdateConfig(true)
        // In this branch loadConfig always receives true. The background refresh ignores both its
        // result and its errors, while the caller gets the saved config passed through
        // loadAdModelsNoError.
        if (savedConfig != null && !this.shouldHaveInternet()) {
            if (shouldUpdate) {
                this.adLoader.loadConfig(!this.shouldHaveInternet()).subscribe({ }, { })
            }

            return Observable.just(savedConfig).flatMap { this.adLoader.loadAdModelsNoError(it) }
        } else {
            return this.adLoader.loadConfig(!this.shouldHaveInternet())
        }
    }
}
