/*
 * Splash screen acting as the SplashView for SplashPresenter. onCreate passes startup flags to the
 * presenter. The presenter then drives the screen through callbacks that show progress, show error
 * or update dialogs, or launch onboarding, PIN or main menu screens. Screens started for a result
 * come back through onActivityResult, where the request code picks the presenter callback. A deep
 * link carried by the launching intent can bypass this flow entirely.
 */
package my.tourism.ui.splash_screen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import cloud.money.server.mining.R
import kotlinx.android.synthetic.main.activity_splash.*
import my.tourism.config.AppConfig
import my.tourism.onboarding.OnboardingFragment
import my.tourism.services.FCMMessagesService
import my.tourism.ui.base.BaseActivity
import my.tourism.ui.base.PresenterActivity
import my.tourism.ui.main_menu_screen.MainMenuActivity
import my.tourism.ui.settings.pin_code.PinCodeActivity
import my.tourism.util.AppUtils
import my.tourism.util.AppUtils2

class SplashActivity : PresenterActivity<SplashPresenter>(), SplashView {
    /**
     * REQUEST_CODE_FIRST tags the PIN entry screen, REQUEST_CODE_PIN the new-PIN screen and
     * REQUEST_CODE_FLOW onboarding.
     */
    private val REQUEST_CODE_FIRST: Int = 1
    private val REQUEST_CODE_PIN: Int = 2
    private val REQUEST_CODE_FLOW: Int = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_splash)
        // Only the presence of the extra is checked, not its value.
        val fromPush: Boolean = this.intent.hasExtra(FCMMessagesService.Companion.extraFromPushKey)
        val deepLink = this.intent.getStringExtra(FCMMessagesService.Companion.extraPushDeepLinkKey)
        // The presenter is skipped only when a link is present and tryOpenDeepLink returns true. A
        // missing link or a failed open falls through to normal startup.
        if (deepLink != null && this.navigationUtils.tryOpenDeepLink(deepLink)) {
            this.finish()
        } else {
            this.presenter.onStartupFlags(fromPush, this.hasMultipleScreens())
            val rootView = this.findViewById<View?>(R.id.root)
            if (rootView != null) {
                // post defers the tag-driven animations until the view hierarchy has been laid
                // out.
                rootView.post {
                    AppUtils.forEachView(rootView) { AppUtils.playAnimationFromTag(it) }
                }
            }

        }
    }

    override fun showSession(config: AppConfig) {
        // The transition is overridden after finish so the fade pair applies to the switch into
        // the main menu.
        this.rateAppController.markSessionShown()
        val intent = Intent(this, MainMenuActivity::class.java)
        BaseActivity.putAdIdsFromItem(intent, config)
        this.startActivity(intent)
        this.finish()
        this.overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_delay)
    }

    /**
     * Retry asks the presenter to route again. Both the Cancel button and dismissing with back
     * finish the activity.
     */
    override fun showWarning(message: String) {
        val dialog = AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.retry_button) { _, _ -> this.presenter.onRouteRequested() }
                .setNegativeButton(R.string.cancel_button) { _, _ -> this.finish() }
                .setOnCancelListener { this.finish() }
                .setCancelable(true)
                .create()
        AppUtils.styleDialogButtons(dialog)
        dialog.show()
    }

    /**
     * A null uri opens the store listing for the fixed package, and any other uri is opened with a
     * VIEW intent. If starting either one throws, a toast is shown instead, and the activity
     * finishes in both cases.
     */
    override fun openUpdatePage(uri: String?) {
        try {
            if (uri == null) {
                this.startActivity(AppUtils2.getMarketIntent("cloud.money.server.mining"))
            } else {
                val intent = Intent("android.intent.action.VIEW")
                intent.setData(Uri.parse(uri))
                this.startActivity(intent)
            }
        } catch (e: Exception) {
            AppUtils.showToastRes(this, R.string.error_no_market_found)
        }

        this.finish()
    }

    override fun showLoadError() {
        val message = this.getString(R.string.error_server_connection)
        this.showWarning(message)
    }

    override fun showNoInternetError() {
        val message = this.getString(R.string.error_no_internet)
        this.showWarning(message)
    }

    override fun showUpdateRequired() {
        // Unlike showWarning, the dialog is not cancelable, so back does not dismiss it. The
        // update button defers to presenter.onRetry.
        val dialog = AlertDialog.Builder(this)
                .setMessage(R.string.update_required_message)
                .setPositiveButton(R.string.update_button) { _, _ -> this.presenter.onRetry() }
                .setNegativeButton(R.string.cancel_button) { _, _ -> this.finish() }
                .setOnCancelListener { this.finish() }
                .setCancelable(false)
                .create()
        AppUtils.styleDialogButtons(dialog)
        dialog.show()
    }

    override fun openPermissionScreen() {
        this.startActivityForResult(OnboardingFragment.createIntent(this), REQUEST_CODE_FLOW)
        this.overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_delay)
    }

    override fun openHomeScreen() {
        // Starts the new-PIN creation screen, not PIN entry, under REQUEST_CODE_PIN.
        this.startActivityForResult(PinCodeActivity.newPinIntent(this), REQUEST_CODE_PIN)
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun proceedToNextStep() {
        // Posting through progressBar runs the launch on the main thread after a 300 ms delay.
        progressBar.postDelayed(object : Runnable {
            override fun run() {
                val activity = this@SplashActivity
                activity.startActivityForResult(PinCodeActivity.enterPinIntent(activity), REQUEST_CODE_FIRST)
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }, 300L)
    }

    /**
     * Only finishes this activity and starts nothing.
     */
    override fun openMainScreen() {
        this.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_FIRST) {
            // -1 is Activity.RESULT_OK, and any other result counts as cancelled.
            if (resultCode == -1) {
                this.presenter.onPinPassed()
            } else {
                this.presenter.onPinCancelled()
            }
        } else if (requestCode == REQUEST_CODE_PIN) {
            // The result code is ignored here, so any return from PIN creation counts as passed.
            this.presenter.onPinPassed()
        } else if (requestCode == REQUEST_CODE_FLOW) {
            if (resultCode == -1) {
                this.presenter.onOnboardingDone()
            } else {
                this.presenter.onOnboardingCancelled()
            }
        }
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun createPresenter(): SplashPresenter {
        return this.presenterProvider.getInstance(SplashPresenter::class.java)
    }
}
