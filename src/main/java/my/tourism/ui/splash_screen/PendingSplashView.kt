/*
 * Stands in as the SplashView the presenter talks to. When a view is attached, each call goes
 * straight to it; otherwise the call is recorded in a field. One-shot commands set a pending flag,
 * or keep their argument, only while no view is attached. Progress is tracked as current state
 * whether or not it was delivered. onViewReady replays everything recorded in its own fixed order,
 * not in the order the calls arrived, and each replayed call clears its record again once a view
 * is present.
 */
package my.tourism.ui.splash_screen

import my.tourism.config.AppConfig
import my.tourism.ui.base.AttachablePresenter

// Remembers calls made while no view is attached and replays them in onViewReady
class PendingSplashView : AttachablePresenter<SplashView>(), SplashView {
    /**
     * Only the latest warning is kept, so a second undelivered showWarning overwrites the first.
     */
    private var warningText: String? = null
    private var updateUrl: String? = null
    private var pendingLoadError: Boolean = false
    /**
     * Mirrors the last show or hide call, delivered or not, so the spinner state survives
     * reattachment.
     */
    private var progressVisible: Boolean = false
    private var pendingUpdateRequired: Boolean = false
    private var pendingUpdatePage: Boolean = false
    private var pendingHome: Boolean = false
    private var pendingNextStep: Boolean = false
    private var pendingMainScreen: Boolean = false
    private var pendingSession: AppConfig? = null
    private var pendingNoInternet: Boolean = false
    private var pendingPermissionScreen: Boolean = false

    override fun openHomeScreen() {
        view?.openHomeScreen()
        // The flag is read after forwarding. It is true only when nothing received the call, and
        // false once a view took it, which also clears a flag left over from an earlier miss.
        pendingHome = view == null
    }

    override fun showLoadError() {
        view?.showLoadError()
        pendingLoadError = view == null
    }

    override fun openPermissionScreen() {
        view?.openPermissionScreen()
        pendingPermissionScreen = view == null
    }

    override fun showUpdateRequired() {
        view?.showUpdateRequired()
        pendingUpdateRequired = view == null
    }

    override fun showNoInternetError() {
        view?.showNoInternetError()
        pendingNoInternet = view == null
    }

    override fun openUpdatePage(url: String?) {
        // Stored even when delivered, so a replay opens the latest url.
        this.updateUrl = url
        view?.openUpdatePage(url)
        pendingUpdatePage = view == null
    }

    override fun showWarning(warning: String) {
        this.view?.showWarning(warning)
        warningText = if (view != null) null else warning
    }

    override fun showProgress() {
        view?.showProgress()
        progressVisible = true
    }

    override fun hideProgress() {
        view?.hideProgress()
        progressVisible = false
    }

    override fun proceedToNextStep() {
        view?.proceedToNextStep()
        pendingNextStep = view == null
    }

    override fun openMainScreen() {
        view?.openMainScreen()
        pendingMainScreen = view == null
    }

    override fun showSession(appConfig: AppConfig) {
        view?.showSession(appConfig)
        pendingSession = if (view != null) null else appConfig
    }

    override fun onViewReady() {
        if (pendingNoInternet) {
            showNoInternetError()
        }
        if (pendingLoadError) {
            showLoadError()
        }
        pendingSession?.let { showSession(it) }
        if (pendingNextStep) {
            proceedToNextStep()
        }
        if (pendingHome) {
            openHomeScreen()
        }
        // Example: showProgress while attached, then a detach, then hideProgress while detached
        // leaves progressVisible false. No spinner is restored, and the else branch below calls
        // hideProgress on the new view.
        if (progressVisible) {
            showProgress()
        }
        if (pendingMainScreen) {
            openMainScreen()
        }
        if (pendingUpdateRequired) {
            showUpdateRequired()
        }
        // Without a pending update page, a spinner that is not loading is hidden here; one
        // restored above stays.
        if (pendingUpdatePage) {
            openUpdatePage(updateUrl)
        } else if (!progressVisible) {
            hideProgress()
        }
        warningText?.let { showWarning(it) }
        if (pendingPermissionScreen) {
            openPermissionScreen()
        }
    }
}
