/*
 * Wraps the Pollfish SDK: a single initialization registers SDK listeners that forward each survey
 * event to one of the lambda properties, posted through a Handler on the thread that did the
 * loading. Callers decide what events do by replacing those lambdas through setOnSurveyResult or
 * setResultListener, and resetListeners puts back no-ops so later events are dropped.
 * setResultListener also shows the survey.
 */
package my.tourism.survey

import android.app.Activity
import android.os.Handler
import com.pollfish.Pollfish
import com.pollfish.SurveyInfo
import com.pollfish.callback.ClosedListener
import com.pollfish.callback.OpenedListener
import com.pollfish.callback.SurveyCompletedListener
import com.pollfish.callback.SurveyNotAvailableListener
import com.pollfish.callback.SurveyReceivedListener
import com.pollfish.callback.UserNotEligibleListener
import com.pollfish.callback.UserRejectedSurveyListener
import my.tourism.util.AppInfo
import unnamed.EventReporter.logEvent

class SurveyHost {
    /** Set on the first load request so the SDK is only initialized once. */
    private var surveyLoaded = false

    /**
     * Each event lambda defaults to a no-op, so an event with no handler does nothing; only this
     * class assigns them, except onReceived, whose setter is public.
     */
    var onRejected: () -> Unit = {}
        private set
    var onResult: (surveyResult: SurveyInfo) -> Unit = {}
        private set
    var onClose: () -> Unit = {}
        private set
    var onReceived: () -> Unit = {}
    var onNotAvailable: () -> Unit = {}
        private set
    var onStart: () -> Unit = {}
        private set
    var onNotEligible: () -> Unit = {}
        private set



    /**
     * Returns a callback that clears all listeners and then passes [value] and [surveyResult] to [callback].
     * */
    private fun wrapCallback(callback: (Boolean, SurveyInfo?) -> Unit, value: Boolean, surveyResult: SurveyInfo?): () -> Unit = {
        resetListeners()
        callback(value, surveyResult)
    }

    /**
     * Returns a callback that clears all listeners and then passes [value] and no survey result to [callback].
     * */
    private fun wrapNullableCallback(callback: (Boolean?, SurveyInfo?) -> Unit, value: Boolean?): () -> Unit = {
        resetListeners()
        callback(value, null)
    }

    /**
     * surveyLoaded is left unchanged, so clearing listeners never leads to a second SDK
     * initialization.
     */
    fun resetListeners() {
        onRejected = {}
        onResult = {}
        onClose = {}
        onReceived = {}
        onNotAvailable = {}
        onStart = {}
        onNotEligible = {}
    }



    /**
     * Only hides the SDK view; listeners and the load flag stay as they are.
     */
    fun release() {
        Pollfish.hide()
    }



    private fun loadSurvey(activity: Activity, appKey: String, isOfferwall: Boolean?) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, and every forwarded event runs there.
        val mainLooperHandler = Handler()
        val language = AppInfo.getSystemLanguage()
        logEvent("Pollfish_Request")
        // With a language value of en this logs Pollfish_Request_en, one event per language beside
        // the general one.
        logEvent("Pollfish_Request_${language}")
        Pollfish.ParamsBuilder(appKey).apply {
            releaseMode(true)
            rewardMode(true)
            userRejectedSurveyListener(object : UserRejectedSurveyListener {
                override fun onUserRejectedSurvey() {
                    // ActionRunnable captures whatever onRejected holds when the SDK event
                    // arrives, so a reset before the posted task runs does not stop it; the same
                    // holds for each listener below except the completed one.
                    mainLooperHandler.post(ActionRunnable(onRejected))
                }
            })
            surveyCompletedListener(object : SurveyCompletedListener {
                override fun onSurveyCompleted(result: SurveyInfo) {
                    // onResult is read only when the posted task runs, so a reset made in between
                    // turns it into a no-op.
                    mainLooperHandler.post {onResult(result)}
                }
            })
            closedListener(object : ClosedListener {
                override fun onClosed() {
                    mainLooperHandler.post(ActionRunnable(onClose))
                }
            })
            surveyReceivedListener(object : SurveyReceivedListener {
                override fun onSurveyReceived(status: SurveyInfo) {
                    logEvent("Pollfish_Received")
                    logEvent("Pollfish_Received_${language}")
                    mainLooperHandler.post(ActionRunnable(onReceived))
                }
            })
            surveyNotAvailableListener(object : SurveyNotAvailableListener {
                override fun onSurveyNotAvailable() {
                    logEvent("Pollfish_Not available")
                    logEvent("Pollfish_Not available_${language}")
                    mainLooperHandler.post(ActionRunnable(onNotAvailable))
                }
            })
            openedListener(object : OpenedListener {
                override fun onOpened() {
                    mainLooperHandler.post(ActionRunnable(onStart))
                }
            })
            userNotEligibleListener(object : UserNotEligibleListener {
                override fun onUserNotEligible() {
                    mainLooperHandler.post(ActionRunnable(onNotEligible))
                }
            })
            // When null, offerwallMode is not called at all.
            isOfferwall?.let { offerwallMode(it) }
            // build() takes the listeners and offerwall setting added above, so any new option has
            // to be set before this line.
            Pollfish.initWith(activity, build())
            Pollfish.isPollfishPresent()
        }
    }

    fun loadSurveyOnce(activity: Activity, appKey: String, isOfferwall: Boolean?) {
        // Later calls stop here even with another activity or key, and the flag is set before
        // loading, so a load that throws is not retried.
        if (surveyLoaded) return // already requested
        surveyLoaded = true
        loadSurvey(activity, appKey, isOfferwall)
    }



    fun isSurveyAvailable(): Boolean {
        return Pollfish.isPollfishPresent()
    }



    fun setOnSurveyResult(callback: (Boolean) -> Unit) {
        // Whichever of result (true) or rejected (false) fires first clears all listeners, so the
        // callback gets one answer.
        onResult = { wrapCallback({ value, _ -> callback(value) }, true, it)() }

        // Built once, since rejection carries no survey data; the result lambda above wraps per
        // event because its SurveyInfo exists only when the event fires.
        onRejected = wrapCallback({ value, _ -> callback(value) }, false, null)
    }



    fun showSurvey() {
        Pollfish.show()
    }

    /**
     * Result reports (true, result) and not eligible reports (false, null); rejected reports (null, null)
     * and clears everything. Listeners are set before showing.
     */
    fun setResultListener(callback: (Boolean?, SurveyInfo?) -> Unit) {
        // Unlike rejection, result and not-eligible keep the listeners, so each further such event
        // calls the callback again.
        onResult = { callback(true, it) }
        onNotEligible = { callback(false, null) }
        onRejected = wrapNullableCallback(callback, null)

        showSurvey()
    }
}
