/*
 * Base activity that ties each screen's lifecycle to app-wide services. onCreate counts the
 * instance in the application, updates Firebase topic subscriptions and builds an ad controller
 * from ad ids carried in the launching intent. onResume may ask for the PIN, starts the update
 * service, loads banner ads and sends push data. The pause time lives in the companion and is
 * shared by all instances, so leaving one screen and opening another within the timeout does not
 * prompt for the PIN. A custom result code lets a screen started for a result make its caller
 * finish too, and so on back through callers that were themselves started for a result.
 */
package my.tourism.ui.base

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import cloud.money.server.mining.R
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import my.tourism.ads.AdFacade
import my.tourism.app.ServiceLocator
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.config.Action
import my.tourism.config.AppConfig
import my.tourism.navigation.ScreenNavigator
import my.tourism.rating.RatingDialog
import my.tourism.push.PushManager
import my.tourism.services.update_config.DownloadUpdateService
import my.tourism.ui.main_menu_screen.findDefaultItem
import my.tourism.ui.settings.pin_code.PinCodeActivity
import my.tourism.util.AppInfo
import my.tourism.util.AppUtils
import my.tourism.util.DeviceChecker
import unnamed.EventReporter

@Suppress("MemberVisibilityCanBePrivate", "DEPRECATION")
open class BaseActivity : AppCompatActivity() {

    companion object {
        private const val RESULT_CODE_FINISH = 100
        private const val REQUEST_PIN_CODE = 101
        private const val EXTRA_AD_IDS_KEY = "BaseActivity.EXTRA_AD_IDS"
        private const val EXTRA_PAUSE_TIME_KEY = "EXTRA_PAUSE_TIME"
        private var lastPauseTime: Long = 0
        /**
         * A screen that sets this result makes its caller's onActivityResult call finishWithExit,
         * which passes the same code on to the caller's own caller.
         */
        val exitResultCode: Int
            get() = RESULT_CODE_FINISH

        fun putAdIdsFromItem(intent: Intent?, config: AppConfig): Intent? {
            return putAdIdsFromRequest(intent, findDefaultItem(config))
        }

        fun putAdIdsFromRequest(intent: Intent?, action: Action): Intent? {
            return putAdIds(intent, action.adIds)
        }

        /**
         * A null set leaves the intent untouched, so any ids already in it stay. Otherwise the ids
         * are stored as a JSON array that readAdIdsFromIntent reads back as a HashSet; an empty
         * set is stored as "[]" and still produces a controller with no ids.
         */
        fun putAdIds(intent: Intent?, ids: Set<String>?): Intent? {
            if (ids == null) {
                return intent
            }
            if (intent != null) {
                intent.putExtra(
                    EXTRA_AD_IDS_KEY, Gson().toJson(ArrayList(ids))
                )
            }
            return intent
        }
    }

    /**
     * Off by default; subclasses must call setPinLockEnabled(true) before onResume for the PIN
     * check to run.
     */
    private var pinLockEnabled: Boolean = false

    /**
     * Flag is reseted to false on next activity resumed
     */
    private var pinUnlocked: Boolean = false
    /**
     * True only from the end of onResume until the next onPause.
     */
    private var resumed = false
    private var pushManager: PushManager? = null
    private var adController: AdFacade? = null

    fun getResumed(): Boolean {
        return resumed
    }

    val presenterProvider: ServiceLocator
        get() {
            return tourismApplication.presenterProvider
        }

    val rateAppController: RatingDialog
        get() {
            return tourismApplication.rateAppController
        }

    val navigationUtils: ScreenNavigator
        get() {
            return tourismApplication.navigationUtils
        }

    val screenName: String
        get() {
            return javaClass.simpleName
        }

    /**
     * Compared against a difference of System.currentTimeMillis values, so it is read as
     * milliseconds.
     */
    val pinLockTimeout: Int
        get() {
            return resources.getInteger(R.integer.pin_lock_timeout)
        }

    val preferences: AppPrefs
        get() {
            return tourismApplication.preferences
        }

    private val tourismApplication: TourismApplication
        get() {
            return application as TourismApplication
        }

    fun setPinLockEnabled(value: Boolean) {
        this.pinLockEnabled = value
    }

    fun setPinUnlocked(value: Boolean) {
        this.pinUnlocked = value
    }

    /**
     * Every BaseActivity adds one to the counter in onCreate and removes one in onDestroy, so a
     * value above 1 means another screen is still alive.
     */
    protected fun hasMultipleScreens(): Boolean {
        return tourismApplication.counter > 1
    }

    private fun finishWithExit() {
        setResult(exitResultCode)
        finish()
    }

    /**
     * Runs on every onCreate. The migration block runs only while the stored lastBuild differs
     * from 31. For example, with a stored 30 it logs "UPDATE_31 FROM: 30", saves 30 as
     * previewsBuild, leaves "all" and "cloud.money.server.mining30", stores 31, may clear the
     * config and resets lastUpdateTime to 0; later launches skip it. A stored 0 is logged as a
     * first install instead.
     */
    private fun updateTopicSubscriptions() {
        val build = preferences.lastBuild
        val messaging = FirebaseMessaging.getInstance()
        if (build != 31) {
            if (build != 0) {
                EventReporter.logEvent("UPDATE_31 FROM: " + build)
            } else {
                EventReporter.logEvent("FIRST_INSTALL")
            }
            preferences.previewsBuild = build
            messaging.unsubscribeFromTopic("all")
            messaging.unsubscribeFromTopic("cloud.money.server.mining" + build)
            preferences.lastBuild = 31
            if (resources.getBoolean(R.bool.remove_config_on_update)) {
                preferences.applyCurrentConfig(null)
            }
            preferences.lastUpdateTime = 0
        }
        val token = AppInfo.getSessionToken()
        if (token != null) {
            // A failure here is swallowed so the two subscriptions below still happen.
            try {
                messaging.unsubscribeFromTopic("cloud.money.server.mining." + token)
            } catch (e: Exception) {
            }
        }
        // Subscribing again on every create makes no difference when the subscription already
        // exists.
        messaging.subscribeToTopic("cloud.money.server.mining31")
        messaging.subscribeToTopic("cloud.money.server.mining")
    }

    protected fun hideKeyboard(view: View) {
        val imm = getSystemService("input_method") as InputMethodManager
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                println("TTTOUCH")
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun finish() {
        // With no controller there is no ad, and the activity finishes anyway.
        adController?.showRewardedAd()
        super.finish()
    }

    @Suppress("UNCHECKED_CAST")
    private fun readAdIdsFromIntent(): Set<String>? {
        try {
            return Gson().fromJson(
                getIntent().extras?.getString(
                    EXTRA_AD_IDS_KEY
                ) ?: return null,
                object : TypeToken<HashSet<String>>() {}.type
            ) as Set<String>?
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Ids passed in take precedence over those in the intent. If neither exists, any current
     * controller is kept. A replaced controller is paused first.
     */
    private fun initAdController(ids: Set<String>? = null) {
        var ids = ids
        if (ids == null) {
            ids = readAdIdsFromIntent()
        }
        if (ids != null) {
            if (adController != null) {
                adController?.pause()
            }
            adController = AdFacade(this, ids)
        }
    }

    /**
     * Stores the given state as preferences.isEmulator; onCreate passes DeviceChecker's emulator
     * result, and subclasses may override this.
     */
    open fun applyPinLock(state: Boolean) {
        preferences.isEmulator = state
    }

    /**
     * Called after the PIN screen returns RESULT_OK while no PIN is stored.
     */
    open fun onPinRequired() {}

    fun initAds(ids: Set<String>?) {
        initAdController(ids)
    }

    fun loadAd(action: Action) {
        adController?.isAdLoaded(action)
    }

    fun hasAd(placement: String?): Boolean {
        // False whenever no controller has been created.
        return adController != null && adController?.hasAdForPlacement(placement) == true
    }

    fun checkAdStatus(adViewedListener: (Boolean) -> Unit): Boolean {
        // True only when a controller exists and its showAd returns true; the listener is passed
        // straight to it.
        return adController != null && adController?.showAd(adViewedListener) == true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On the PIN screen, RESULT_OK marks the activity unlocked; any other result closes it and
        // its callers through finishWithExit. For other requests, only RESULT_CODE_FINISH is acted
        // on, and it is passed on down the chain.
        if (requestCode == REQUEST_PIN_CODE) {
            if (resultCode === RESULT_OK) {
                // so onResume won't return pin code
                pinUnlocked = true
                if (!preferences.hasPin()) {
                    onPinRequired()
                }
            } else {
                finishWithExit()
            }
        } else if (resultCode === RESULT_CODE_FINISH) {
            finishWithExit()
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        EventReporter.logEventWithPairs(
            screenName + ": onCreate()", Pair(
                "savedInstanceState",
                savedInstanceState.toString()
            )
        )
        pushManager = PushManager()
        // The counter goes up before super.onCreate, so it already counts this screen while
        // fragments are being restored.
        tourismApplication.incrementCounter()
        super.onCreate(savedInstanceState)
        // A zero static value means no screen has paused in this process yet. Taking the saved
        // pause time then keeps the PIN check tied to the real last pause. Without it, 0 + timeout
        // is always below the current time, so the PIN would be asked for at once.
        if (lastPauseTime == 0.toLong() && savedInstanceState != null) {
            lastPauseTime = savedInstanceState.getLong(EXTRA_PAUSE_TIME_KEY)
        }
        updateTopicSubscriptions()
        initAdController()
        applyPinLock(DeviceChecker(this).isEmulator())
    }


    protected override fun onDestroy() {
        if (adController != null) {
            adController?.pause()
        }
        tourismApplication.decrementCounter()
        super.onDestroy()
    }

    protected override fun onPause() {
        adController?.resume()
        resumed = false
        EventReporter.logEvent(screenName + ": onPause()")
        super.onPause()
        // Recorded after super.onPause; every paused BaseActivity overwrites the shared value.
        lastPauseTime = System.currentTimeMillis()
    }

    protected override fun onResume() {
        // With a timeout of 30000 and a pause at 1,000,000, a resume at 1,020,000 gives 1,030,000
        // < 1,020,000, which is false, so there is no prompt. A resume at 1,040,000 passes, and
        // the PIN screen opens if a PIN is stored.
        if (!pinUnlocked && pinLockEnabled && lastPauseTime + pinLockTimeout < System.currentTimeMillis()) {
            if (preferences.hasPin()) {
                // Request security pin for app restore
                startActivityForResult(
                    PinCodeActivity.enterPinIntent(this),
                    REQUEST_PIN_CODE
                )
            }
        }
        // Clearing it here means only the one resume right after unlocking skips the check.
        if (pinUnlocked) {
            pinUnlocked = false
        }
        EventReporter.logEventWithPairs(
            screenName + ": onResume()",
            Pair("sefl", preferences.repository.getSyncedSelfCode() ?: "null")
        )
        super.onResume()
        try {
            // Any exception from starting the service is swallowed so the rest of onResume still
            // runs.
            startService(Intent(this, DownloadUpdateService::class.java))
        } catch (e: Exception) {
        }
        // Each container is looked up in the current layout and is null if the layout lacks that
        // id.
        adController?.loadAds(
            findViewById<ViewGroup>(R.id.ad_top_banner_container),
            findViewById<ViewGroup>(R.id.ad_bottom_banner_container)
        )
        resumed = true
        // The referral install goes out once, as soon as a referrer code is stored.
        pushManager?.trySendReferrer()
        pushManager?.sendPending()
    }

    protected override fun onSaveInstanceState(savedInstanceState: Bundle) {
        EventReporter.logEventWithPairs(
            screenName + ": beforeOnSaveInstanceState()", Pair(
                "savedInstanceState",
                savedInstanceState.toString()
            )
        )
        super.onSaveInstanceState(savedInstanceState)
        // Saved after super so onCreate can restore it after the process is recreated.
        savedInstanceState.putLong(EXTRA_PAUSE_TIME_KEY, lastPauseTime)
        EventReporter.logEventWithPairs(
            screenName + ": onSaveInstanceState()", Pair(
                "savedInstanceState",
                savedInstanceState.toString()
            )
        )
    }

    protected override fun onStart() {
        super.onStart()
    }

    protected override fun onStop() {
        super.onStop()
    }

    fun showMessageDialog(
        title: String? = null,
        message: String? = null,
        ok: String? = null,
        animationResId: Int? = null
    ) {
        // With all four arguments null, no dialog is shown.
        if (title == null && message == null && animationResId == null && ok == null) return

        val alertDialog = AlertDialog.Builder(this, R.style.Theme_Dialog_Full)
        alertDialog.setCancelable(true)
        val dialog = alertDialog.create()
        // The dialog is cancellable and uses the full-screen theme; AppUtils fills in its content
        // before it is shown.
        AppUtils.showMessageDialog(dialog, title, message, ok, animationResId)
        dialog.show()
    }

}
