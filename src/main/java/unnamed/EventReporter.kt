/*
 * Sends analytics events to AppMetrica, adding campaign, market, app version, OS level and
 * bucketed day counts read from AppPrefs. logEvent and logEventWithPairs both go through
 * logEventWithParams, which adds the common keys and then calls sendReport. Sending is skipped
 * unless the string-resource check passes. That check is evaluated lazily, once. Any exception
 * thrown while sending is swallowed.
 */
package unnamed

import android.os.Build
import com.yandex.metrica.YandexMetrica
import my.tourism.app.analytics.AnalyticsEvents
import my.tourism.app.prefs.AppPrefs

object EventReporter {
    private val lazyStringCheck = lazy { StringResourceCheck.checkStringResourceExists() }

    private fun addLeftToParams(params: HashMap<String, String>) {
        AppPrefs.leftDays().let {
            // _Left is preset to "null" so it keeps that value when leftDays is absent. Negative
            // values read PAYED and values above 200 read "> 200". Only values in between get a
            // 30-day bucket label and an extra per-bucket key.
            params["_Left"] = "null"
            if (it == null) return
            val leftText =
                    if (it < 0) "PAYED"
                    else if (it > 200) "> 200"
                    else AnalyticsEvents.rangeLabel(it, 30L).also { label ->
                        params["_Left $label"] = it.toString()
                    }
            params["_Left"] = leftText
        }

    }

    private fun addLifeCycleParams(params: HashMap<String, String>) {
        val days = AppPrefs.daysElapsed() ?: return
        val left = AppPrefs.leftDays() ?: return
        // Both counts are required. For example, 120 elapsed plus 80 left gives 200, labelled in
        // 50-day buckets; totals above 350 are labelled "> 350".
        val lifeCycleDays = days + left
        val lifeCycleParamString =
                AnalyticsEvents.rangeLabel(lifeCycleDays, 50L).let {
                    if (lifeCycleDays > 350) "> 350" else it
                }
        params["_LifeCycle $lifeCycleParamString"] = "$lifeCycleDays"
        params["_50LifeCycle"] = lifeCycleParamString
    }

    private fun isReportingEnabled(): Boolean {
        return lazyStringCheck.value
    }

    fun logEvent(eventName: String?) {
        logEventWithParams(eventName = eventName, params = null)
    }

    fun logEventWithParams(eventName: String?, params: HashMap<String, String>?) {
        if (eventName == null) return
        // A map passed in is mutated in place, and the common keys below overwrite any caller
        // entries with the same names.
        val p = params ?: HashMap()
        p["_campaign"] = AppPrefs.campaign() ?: ""
        p["_market"] = AppPrefs.marketName() ?: "null"
        p["_app_version"] = "31"
        p["_os_version"] = Build.VERSION.SDK_INT.toString()

        addDaysParams(p)
        addLeftToParams(p)
        addLifeCycleParams(p)

        try {
            sendReport(eventName, p)
        } catch (e: Exception) {
        }
    }

    fun logEventWithPairs(eventName: String?, vararg pairs: Pair<String, String>) {
        logEventWithParams(eventName, HashMap<String, String>().apply {
            for (p in pairs) {
                this[p.first] = p.second
            }
        })
    }

    private fun sendReport(eventName: String, params: HashMap<String, String>?) {
        if (!isReportingEnabled()) return
        if (params == null) YandexMetrica.reportEvent(eventName)
        else YandexMetrica.reportEvent(eventName, HashMap(params))
    }

    private fun addDaysParams(params: HashMap<String, String>) {
        val days = AppPrefs.daysElapsed() ?: return
        val daysParamString = AnalyticsEvents.rangeLabel(days, 10L)

        // Per-day keys are added only for the first ten days. _10Days is set whenever daysElapsed
        // is known.
        if (days < 10) {
            params["_Days $daysParamString"] = days.toString()
        }
        params["_10Days"] = daysParamString
    }
}
