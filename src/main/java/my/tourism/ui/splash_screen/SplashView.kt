/*
 * Lists the commands the splash presenter sends to its screen; PendingSplashView implements it to
 * hold them while no screen is attached.
 */
package my.tourism.ui.splash_screen

import my.tourism.config.AppConfig
import my.tourism.ui.base.ActionTarget

interface SplashView : ActionTarget {
    fun openHomeScreen()

    fun showLoadError()

    fun openPermissionScreen()

    fun showUpdateRequired()

    fun showNoInternetError()

    fun openUpdatePage(url: String?)

    fun showWarning(warning: String)

    fun showProgress()

    fun hideProgress()

    fun proceedToNextStep()

    fun openMainScreen()

    fun showSession(appConfig: AppConfig)
}
