/*
 * Receives the resolved referrer. On a retry request it clears the requested flag so a later
 * requestReferrer tries again. Otherwise it stores the parsed JSON, logs it and applies it. Either
 * way it posts a ReferralDelayTask, which tells the caller the attempt finished before the
 * timeout.
 */
package unnamed

import android.os.Handler
import kotlin.jvm.internal.Ref
import my.tourism.app.prefs.AppPrefs

internal class ReferrerCallback(
        private val prefs: AppPrefs,
        private val handler: Handler,
        val isFinished: Ref.BooleanRef,
        val callback: (Boolean) -> Unit
) : Function2<String?, Boolean, Unit> {
    override fun invoke(referrerString: String?, shouldRetry: Boolean) {
        if (shouldRetry) {
            prefs.setRefererRequested(false)
            EventReporter.logEventWithPairs("Referrer_SHOULD_RETRY")
        } else {
            val refParamsJson = InstallReferrerTracker.toJsonParams(referrerString)
            prefs.setReferer(refParamsJson)

            EventReporter.logEventWithPairs(
                "Referrer_FINISHED",
                    Pair("RAW", referrerString ?: "null"),
                    Pair("JSON", refParamsJson)
            )

            InstallReferrerTracker.applyStoredReferrer(prefs)
        }

        handler.post(ReferralDelayTask(this))
    }
}
