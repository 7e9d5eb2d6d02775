/*
 * Wraps the TheoremReach singleton for surveys: it initializes once, forwards reward and
 * survey-availability events to caller-set lambdas, and opens the reward center. Set onReward and
 * onSurveyAvailable before calling start, because the listeners call whichever lambdas the fields
 * hold when the events fire.
 */
package my.tourism.survey2

import android.app.Activity
import android.os.Handler
import my.tourism.util.AppInfo
import theoremreach.com.theoremreach.TheoremReach
import unnamed.EventReporter

class TheoremReachManager {
    private val theoremReach get() = TheoremReach.getInstance()
    private var initialized = false

    private var activity: Activity? = null
    var onReward: (Int) -> Unit = {}
    var onSurveyAvailable: () -> Unit = {}

    fun isSurveyAvailable() = theoremReach.isSurveyAvailable()

    private fun initialize(activity: Activity, appId: String, userId: String) {
        val handler = Handler()
        val lang = AppInfo.getSystemLanguage()
        EventReporter.logEvent("TheoremReach_Request")
        EventReporter.logEvent("TheoremReach_Request_$lang")

        // onReward is posted to the Handler's thread, but the analytics event is logged on the
        // SDK's calling thread.
        theoremReach.setTheoremReachRewardListener { amount ->
            handler.post { onReward(amount) }
            EventReporter.logEventWithPairs("TheoremReach_Reward", Pair("Quantity", amount.toString()))
        }
        theoremReach.setTheoremReachSurveyAvailableListener { handler.post(onSurveyAvailable) }
        // Spaces in the user id become underscores, so "a b" is sent as "a_b".
        TheoremReach.initWithApiKeyAndUserIdAndActivityContext(appId, userId.replace(" ", "_"), activity)
        // onSurveyAvailable is posted once right after init, whether or not a survey exists yet.
        handler.post(onSurveyAvailable)
    }

    fun start(activity: Activity, appId: String, userId: String) {
        // Later calls are ignored, even when they pass a different activity, app id or user id.
        if (initialized) return
        this.activity = activity
        initialized = true
        initialize(activity, appId, userId)
    }

    fun showRewardCenterIfAvailable(): Boolean {
        if (theoremReach.isSurveyAvailable()) {
            theoremReach.showRewardCenter()
            return true
        }
        return false
    }
}
