/*
 * Drives the splash flow. Startup flags either skip straight to the main screen or wait for the
 * install-referrer request, then the presenter checks the network, loads the config and routes
 * through the update, onboarding-permission and pin checks. All output goes to a
 * PendingSplashView, so commands issued while the screen is detached are replayed later.
 * showSession comes from zipping three sources (the loaded config, the pin gate and a splash
 * delay), so it fires only after every one of them has emitted.
 */
package my.tourism.ui.splash_screen

import my.tourism.app.analytics.AnalyticsEvents
import my.tourism.config.AppConfig
import my.tourism.config.UserCampaign
import my.tourism.ui.base.BasePresenter
import rx.Observable
import rx.subjects.PublishSubject
import unnamed.InstallReferrerTracker

class SplashPresenter : BasePresenter<SplashView>() {

    private val state = SplashScreenModel()

    private val dataSubject: PublishSubject<AppConfig> =
        PublishSubject.create()

    private val pinSubject: PublishSubject<Any> =
        PublishSubject.create()

    private val permissionSubject: PublishSubject<Any> =
        PublishSubject.create()

    private fun bindInputs() {
        // Zip pairs emissions by index, so each showSession needs one new item from each of the
        // three sources. PublishSubject items sent before this subscription are lost.
        subscriptions.add(
            Observable.zip(dataSubject, pinSubject, state.createSplashDelay(), SplashZipFunction)
                .subscribe { data ->
                    view.showSession(data)
                }
        )
    }

    private fun routeOnStart() {
        if (state.shouldHaveInternet() && !state.isNetworkAvailable()) {
            view.showNoInternetError()
        } else {
            fetchConfig()
        }
    }

    private fun proceedToApp() {
        // Clearing the subscriptions drops the zip and any config load still in flight, so no
        // showSession follows openMainScreen.
        subscriptions.clear()
        view.openMainScreen()
    }

    private fun scheduleDelayedRoute() {
        InstallReferrerTracker.requestReferrer(state.context, state.preferences, 3000L) {
            // bindInputs must run before routeOnStart. The config may be pushed into dataSubject
            // during fetchConfig and would be missed if the zip were not yet subscribed.
            bindInputs()
            routeOnStart()
            if (state.hasPin()) {
                view.proceedToNextStep()
            }
        }
    }

    private fun fetchConfig() {
        view.showProgress()
        subscriptions.add(
            state.loadAdModels().subscribe({
                // Progress is hidden on both outcomes, before routing or before the error is
                // shown.
                view.hideProgress()
                handleLoadedData(it)
            }, {
                view.hideProgress()
                view.showLoadError()
            })
        )
    }

    private fun handleLoadedData(appConfig: AppConfig) {
        UserCampaign.updateSendUserUrl(appConfig.sendUserUrl)
        if (state.isUpdateRequired()) {
            view.showUpdateRequired()
        } else {
            dataSubject.onNext(appConfig)
            proceedWithPermissions()
        }
    }

    private fun evaluateState() {
        val pinScreenShown = state.wasPinScreenShown()
        val hasPinItem = state.hasPinItem()
        val showPinFirstTime = state.shouldShowPinFirstTime()
        if (!pinScreenShown && hasPinItem && showPinFirstTime) {
            view.openHomeScreen()
        } else {
            if (!state.hasPin()) {
                // This is the only emission on the pin source besides onPinPassed. When a pin is
                // set, the pin source waits for onPinPassed.
                pinSubject.onNext(null)
            }
        }
    }

    override fun createView(): SplashView {
        // Every view command from this presenter passes through this buffering view.
        return PendingSplashView()
    }

    fun onOnboardingDone() {
        state.saveOnboardingVersion()
        permissionSubject.onNext(null)
        evaluateState()
    }

    fun onOnboardingCancelled() = proceedToApp()

    fun onPinCancelled() = proceedToApp()

    fun onPinPassed() =
        pinSubject.onNext(null)

    fun onRouteRequested() = routeOnStart()

    private fun proceedWithPermissions() {
        if (state.hasNewOnboarding()) {
            view.openPermissionScreen()
        } else {
            permissionSubject.onNext(null)
            evaluateState()
        }
    }

    fun onRetry() {
        view.openUpdatePage(state.getUpdateUrl())
    }

    fun onStartupFlags(first: Boolean, updated: Boolean) {
        if (first) {
            AnalyticsEvents.sendPushClicked()
        }
        if (updated) {
            proceedToApp()
        } else {
            scheduleDelayedRoute()
        }
    }
}
