package my.tourism.survey

import android.app.Activity
import android.os.Handler
import my.tourism.util.AppInfo

/**
 * Wraps one survey session; SDK events are forwarded to the replaceable listener properties below.
 */
class SurveyHost {
    /** Set on the first load request so the SDK is only initialized once. */
    private var surveyLoaded = false

    var onLoaded: () -> Unit = {}
        private set
    var onResult: (surveyResult: com.pollfish.d.a) -> Unit = {}
        private set
    var onClose: () -> Unit = {}
        private set
    var onReceived: () -> Unit = {}
    var onNotAvailable: () -> Unit = {}
        private set
    var onStart: () -> Unit = {}
        private set
    var onFinish: () -> Unit = {}
        private set



    /**
     * Returns a callback that clears all listeners and then passes [value] and [surveyResult] to [callback].
     * */
    private fun wrapCallback(callback: (Boolean, com.pollfish.d.a?) -> Unit, value: Boolean, surveyResult: com.pollfish.d.a?): () -> Unit = {
        resetListeners()
        callback(value, surveyResult)
    }

    /**
     * Returns a callback that clears all listeners and then passes [value] and no survey result to [callback].
     * */
    private fun wrapNullableCallback(callback: (Boolean?, com.pollfish.d.a?) -> Unit, value: Boolean?): () -> Unit = {
        resetListeners()
        callback(value, null)
    }

    fun resetListeners() {
        onLoaded = {}
        onResult = {}
        onClose = {}
        onReceived = {}
        onNotAvailable = {}
        onStart = {}
        onFinish = {}
    }



    fun release() {
        com.pollfish.i.a.e()
    }



    private fun loadSurvey(activity: Activity, surveyAppCKey: String, pollfishStart: Boolean?) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // Looper thread, and every listener runs there.
        val mainLooperHandler = Handler()
        val language = AppInfo.systemLanguage
        logEvent("Pollfish_Request")
        logEvent("Pollfish_Request_${language}")
        com.pollfish.i.a.g_2(surveyAppCKey).apply {
            C(true)
            D(true)
            t(object : com.pollfish.h.a {
                override fun a() {
                    // The listener is read when the SDK event fires, not when the posted runnable
                    // runs.
                    mainLooperHandler.post(ActionRunnable(onLoaded))
                }
            })
            u(object : com.pollfish.h.b {
                override fun a(result: com.pollfish.d.a) {
                    // Unlike the other events, onResult is read only when the posted block runs.
                    mainLooperHandler.post {onResult(result)}
                }
            })
            v(object : com.pollfish.h.c {
                override fun a() {
                    mainLooperHandler.post(ActionRunnable(onClose))
                }
            })
            w(object : com.pollfish.h.d {
                override fun a(status: com.pollfish.d.a) {
                    logEvent("Pollfish_Received")
                    logEvent("Pollfish_Received_${language}")
                    mainLooperHandler.post(ActionRunnable(onReceived))
                }
            })
            x(object : com.pollfish.h.e_2 {
                override fun a() {
                    logEvent("Pollfish_Not available")
                    logEvent("Pollfish_Not available_${language}")
                    mainLooperHandler.post(ActionRunnable(onNotAvailable))
                }
            })
            z(object : com.pollfish.h.g_2 {
                override fun a() {
                    mainLooperHandler.post(ActionRunnable(onStart))
                }
            })
            y(object : com.pollfish.h.f_2 {
                override fun a() {
                    mainLooperHandler.post(ActionRunnable(onFinish))
                }
            })
            // When null, r is not called at all.
            pollfishStart?.let { r(it) }
            d()
            com.pollfish.i.a.f(activity, this)
            com.pollfish.i.a.g()
        }
    }

    fun loadSurveyOnce(activity: Activity, surveyAppCKey: String, pollfishStart: Boolean?) {
        // The flag is never cleared, so later calls with another activity or key do nothing.
        if (surveyLoaded) return // already requested
        surveyLoaded = true
        loadSurvey(activity, surveyAppCKey, pollfishStart)
    }



    fun isSurveyAvailable(): Boolean {
        return com.pollfish.i.a.g()
    }



    fun setOnSurveyResult(callback: (Boolean) -> Unit) {
        // Whichever of result (true) or loaded (false) fires first clears all listeners, so the
        // callback gets one answer.
        onResult = { wrapCallback({ value, _ -> callback(value) }, true, it)() }

        onLoaded = wrapCallback({ value, _ -> callback(value) }, false, null)
    }



    fun showSurvey() {
        com.pollfish.i.a.h()
    }

    /**
     * Result reports (true, result) and finish reports (false, null); loaded reports (null, null)
     * and clears everything. Listeners are set before showing.
     */
    fun setResultListener(callback: (Boolean?, com.pollfish.d.a?) -> Unit) {
        onResult = { callback(true, it) }
        onFinish = { callback(false, null) }
        onLoaded = wrapNullableCallback(callback, null)

        showSurvey()
    }
}
