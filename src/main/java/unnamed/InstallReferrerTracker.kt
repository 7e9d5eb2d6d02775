/*
 * Fetches the install referrer once per install, parses it into a key/value map, stores that map
 * as JSON in prefs and applies it to the referral code and user name. requestReferrer marks the
 * request in prefs, starts resolveReferrer with a ReferrerCallback and schedules a timeout on the
 * same Handler. Whichever runs first, the callback's posted task or the timeout, sets the shared
 * BooleanRef and calls onFinished, so onFinished fires once. resolveReferrer prefers a referrer
 * string resource. Failing that, it uses the Play Install Referrer API or a content provider
 * query, chosen by the market resource.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Handler
import cloud.money.server.mining.R
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.net.URLDecoder
import java.util.Locale
import kotlin.jvm.internal.Ref
import my.tourism.app.prefs.AppPrefs
import my.tourism.miner.MinerStorage
import my.tourism.util.AppInfo
import my.tourism.util.decodeUrl

object InstallReferrerTracker {
    private val refCodeKey = ""
    private val secondaryRefKey = ""

    fun applyStoredReferrer(prefs: AppPrefs) {
        applyReferrerState(prefs)
    }

    fun toJsonParams(referrerString: String?): String {
        return toJson(referrerString)
    }

    /**
     * The callback receives the raw referrer and a retry flag. Retry is true only for
     * SERVICE_UNAVAILABLE with no referrer, or for a disconnect before setup finished.
     */
    private fun fetchPlayReferrer(context: Context, callback: (String?, Boolean) -> Unit) {
        val installReferrerClient = InstallReferrerClient.newBuilder(context).build()
        installReferrerClient.startConnection(object : InstallReferrerStateListener {
            // Set once setup completes, so a later disconnect does not invoke the callback a
            // second time.
            var isFinished = false
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                var shouldRetry = false
                var referrerString: String? = null

                // Response codes not listed here fall through with a null referrer and no retry,
                // which is treated as a final empty result.
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // A failure while reading the referrer is swallowed. referrerString stays
                        // null and no retry is requested.
                        try {
                            val result: String = installReferrerClient.installReferrer.installReferrer
                            referrerString = result
                            EventReporter.logEventWithPairs("Referrer_GET", Pair("RAW", result))
                        } catch (e: Exception) {
                        }
                    }
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        EventReporter.logEvent("Referrer_FEATURE_NOT_SUPPORTED")
                    }
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        shouldRetry = true
                        EventReporter.logEvent("Referrer_SERVICE_UNAVAILABLE")
                    }
                }

                installReferrerClient.endConnection()

                isFinished = true

                callback.invoke(referrerString, shouldRetry && referrerString == null)
            }

            override fun onInstallReferrerServiceDisconnected() {
                EventReporter.logEvent("Referrer_onInstallReferrerServiceDisconnected")
                installReferrerClient.endConnection()
                if (!isFinished) callback.invoke(null, true)
            }
        })
    }

    private fun fetchHuaweiReferrer(context: Context, callback: (String?, Boolean) -> Unit) {
        // this code is for huawei referrer
        val uri = Uri.parse(decodeUrl(""))
        val contentResolver = context.contentResolver
        val projection: Array<String?> = arrayOf("cloud.money.server.mining")
        // The cursor is closed by use. A null or empty cursor yields a null referrer and never
        // asks for a retry.
        val referrer = contentResolver.query(uri, null, null, projection, null).use { cursor ->
            if (cursor?.moveToFirst() == true) cursor.getString(0) else null
        }
        callback.invoke(referrer, false)
    }

    private fun resolveReferrer(
            context: Context,
            callback: (String?, Boolean) -> Unit
    ) {
        // When this resource is present it is used directly, without any store lookup.
        val resReferrer = AppInfo.getStringByName("res_referrer_str")
        if (resReferrer != null) {
            callback.invoke(resReferrer, false)
            return
        }

        // Markets are compared case-insensitively. An unknown market finishes at once with null
        // and no retry.
        if (AppInfo.getString(R.string.market).lowercase(Locale.getDefault()) == AppInfo.getString(R.string.market_google_play).lowercase(Locale.getDefault()))
            fetchPlayReferrer(context, callback)
        else if (AppInfo.getString(R.string.market).lowercase(Locale.getDefault()) == AppInfo.getString(R.string.market_huawei).lowercase(Locale.getDefault()))
            fetchHuaweiReferrer(context, callback)
        else {
            callback.invoke(null, false)
        }
    }

    /**
     * Returns an empty map when nothing is stored or the stored JSON fails to parse.
     */
    private fun loadStoredReferrer(prefs: AppPrefs): Map<String, String> {
        var jsonData = HashMap<String, String>()
        val stored = prefs.getReferer()
        if (stored != null) {
            val mapType = object : TypeToken<HashMap<String, String>?>() {}.type
            try {
                jsonData = Gson().fromJson(stored, mapType)
            } catch (ex: Exception) {
            }
        }
        return jsonData
    }

    private fun applyReferrerState(prefs: AppPrefs) {
        val map = loadStoredReferrer(prefs)

        // Both values come from the JSON that ReferrerCallback stored just before calling this.
        saveRefCode(map[refCodeKey], prefs.getRepository())
        prefs.updateAppUserName(map[secondaryRefKey])
    }

    private fun toJson(referrerString: String?): String {
        return Gson().toJson(parseReferrer(referrerString))
    }

    private fun parseReferrer(referrerString: String?): Map<String, String> {
        // Parse referrer
        // If we have referrer
        var jsonData: MutableMap<String, String> = HashMap()
        // The whole string is URL-decoded first, then split on & and =, and each side is decoded
        // again. For example, "a%3D1%26b%3D2" becomes {a=1, b=2}. Pairs with no value are skipped,
        // text after a second = is dropped, and later duplicate keys overwrite earlier ones. A
        // decode error logs an event and keeps the pairs parsed so far.
        if (referrerString != null) {
            try {
                val referrerPairStrings: List<String> =
                    URLDecoder.decode(referrerString, "UTF-8").split("&".toRegex()).dropLastWhile { it.isEmpty() }
                for (referrerPairString in referrerPairStrings) {
                    val referrerPairArr: List<String> = referrerPairString.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                    if (referrerPairArr.size > 1) {
                        val key = URLDecoder.decode(referrerPairArr[0], "UTF-8")
                        val value = URLDecoder.decode(referrerPairArr[1], "UTF-8")
                        jsonData[key] = value
                    }
                }
            } catch (ex: Exception) {
                EventReporter.logEvent("Referrer_parse_error")
            }
        }
        return jsonData
    }

    fun requestReferrer(context: Context, prefs: AppPrefs, timeoutMs: Long, onFinished: (beforeTimeout: Boolean) -> Unit) {
        // Once the flag is set, later calls report success at once. ReferrerCallback clears the
        // flag when a retry is wanted, so the next call tries again.
        if (prefs.isRefererRequested()) {
            onFinished(true)
            return
        }
        // Handler() binds to the calling thread's Looper, so this needs a looper thread. The ref
        // is shared with ReferralDelayTask, and onFinished gets false only if the timeout wins.
        val isFinished = Ref.BooleanRef()
        val handler = Handler()
        prefs.setRefererRequested(true)
        resolveReferrer(context, ReferrerCallback(prefs, handler, isFinished, onFinished))
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (!isFinished.element) {
                    isFinished.element = true
                    onFinished(false)
                }
            }
        }, timeoutMs)
    }

    /**
     * A null code is ignored and an existing ref code is kept. A new code is rejected only when
     * the storage reports started and the code invalid; otherwise it is saved with setLrc.
     */
    private fun saveRefCode(refCodeString: String?, prefs: MinerStorage) {
        refCodeString?.let { refCode ->
            if (prefs.getRefCode() != null) {
                return
            }
            if (prefs.isStarted() && !prefs.isValidRefCode(refCode)) {
                EventReporter.logEventWithPairs("LINK_REF_CODE_INVALID", Pair("CODE", refCode))
            }
            else {
                EventReporter.logEventWithPairs("LINK_REF_CODE_VALID", Pair("CODE", refCode))
                prefs.setLrc(refCode)
            }

        }
    }
}
