/*
 * Persists ad state in a private SharedPreferences file: the ad config JSON (encoded when
 * encryption is enabled), a click counter with its day, and two Gson maps keyed by collection. The
 * hide map holds an epoch-millis time until which a collection is hidden. The skip map holds how
 * many more lookups a collection is withheld. recordShow and recordClick can only raise both maps,
 * while filterVisible reads and rewrites them, so each filter call changes stored state.
 */
package my.tourism.ads

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import my.tourism.app.SessionStore
import my.tourism.config.AdConfig
import my.tourism.config.AdModel
import my.tourism.util.AppUtils2
import my.tourism.util.decodePayload
import my.tourism.util.encodePayload

@SuppressLint("ApplySharedPref")
class AdPrefs(private val context: Context) {

    private val prefsName = "ad_prefs"
    private val prefs: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    private val hideKey = "temp_hide_collections"
    private val skipKey = "skip_collections"
    private val adListKey = "ad_list"
    private val confidentialKey = "appodeal_confidential"
    private val clickCountKey = "ad_click_count"
    private val lastClickDayKey = "last_ad_click_day"

    private class HideMapType : TypeToken<HashMap<String, Long>>()
    private class SkipMapType : TypeToken<HashMap<String, Long>>()

    var clickCount: Long
        get() = prefs.getLong(clickCountKey, 0)
        set(value) = prefs.edit().putLong(clickCountKey, value).apply()

    /**
     * The default -1 stands for no day stored yet.
     */
    var lastClickDay: Long
        get() = prefs.getLong(lastClickDayKey, -1)
        set(value) = prefs.edit().putLong(lastClickDayKey, value).apply()

    var isConfidential: Boolean
        get() = prefs.getBoolean(confidentialKey, false)
        set(value) = prefs.edit().putBoolean(confidentialKey, value).apply()

    /**
     * Returns clickCount on every call when no session day exists, and once per day otherwise. For
     * example, with day 5 stored and a session day of 6, it saves 6 and returns the count, while a
     * second call that day returns null, as does any exception.
     */
    fun fetchServerTime(): Long? {
        return try {
            val day = SessionStore(context).session?.userDays ?: return clickCount
            if (day != lastClickDay) {
                lastClickDay = day
                return clickCount
            }
            return null
        } catch (e: Exception) {
            return null
        }
    }

    private fun readHideMap(): HashMap<String, Long> =
        Gson().fromJson(prefs.getString(hideKey, "{}"), HideMapType().type)

    private fun readSkipMap(): HashMap<String, Long> =
        Gson().fromJson(prefs.getString(skipKey, "{}"), SkipMapType().type)

    fun getAdConfig() =
        Gson().fromJson(decodeIfEnabled(prefs.getString(adListKey, "{}"), "{}"), AdConfig::class.java)

    /**
     * Only a collection's first ad in list order calls consumeImpression. If that returns false,
     * every ad of the collection is kept; otherwise all are dropped. Ads without a collection are
     * always dropped.
     */
    private fun dedupeAndFilter(list: List<AdModel>): List<AdModel> {
        val seen = HashSet<String>()
        val allowed = HashSet<String>()
        val updated = ArrayList<AdModel>()
        val skips = readSkipMap()
        list.forEach { ad ->
            val col = ad.collection
            if (col != null && seen.add(col) && !consumeImpression(skips, !skips.containsKey(col), ad)) allowed.add(col)
            if (allowed.contains(col)) updated.add(ad)
        }
        saveSkipMap(skips)
        return updated
    }

    private fun consumeImpression(skips: HashMap<String, Long>, isNew: Boolean, ad: AdModel): Boolean {
        val col = ad.collection ?: return false
        // For example, a new collection with skipForNew 2 stores 1 and is skipped, the next lookup
        // stores 0 and skips, and the third stores -1 and shows. A negative stored value counts as
        // 0, so the collection keeps showing.
        val value = if (isNew) ad.skipForNew else maxOf(skips[col] ?: 0L, 0L)
        skips[col] = value - 1
        return value > 0
    }

    fun filterVisible(ads: List<AdModel>): List<AdModel> =
        dedupeAndFilter(ads).filterNot { isTemporarilyHidden(it) }
            .sortedByDescending { it.priority }

    fun getAdsByIds(ids: Set<String>): Set<AdModel> {
        val result = HashSet<AdModel>()
        for (ad in getAdConfig().ads) {
            if (ad.id != null && ids.contains(ad.id)) result.add(ad)
        }
        return result
    }

    fun recordClick(ad: AdModel) {
        hideCollections(ad.hideCollections, ad.hideOnClickTime)
        skipCollections(ad.skipCollections, ad.skipOnClick)
    }

    fun recordShow(ad: AdModel) {
        hideCollections(ad.hideCollections, ad.hideOnShowTime)
        skipCollections(ad.skipCollections, ad.skipOnShow)
    }

    /**
     * The first check on a collection opens a window ending at now + hideForNew. Later checks pull
     * any stored end beyond now + maxHideTime down to it: with maxHideTime 1000, a stored end of
     * now + 5000 becomes now + 1000. The map is saved on every call.
     */
    fun isTemporarilyHidden(ad: AdModel): Boolean {
        val col = ad.collection ?: return false
        val map = readHideMap()
        val isNew = !map.containsKey(col)
        var until = map[col]
        val now = System.currentTimeMillis()
        if (isNew) {
            until = now + ad.hideForNew
            map[col] = until
        } else if (until != null && until > getAdConfig().maxHideTime + now) {
            until = now + getAdConfig().maxHideTime
            map[col] = until
        }
        saveHideMap(map)
        return until != null && until > System.currentTimeMillis()
    }


    fun saveAdConfig(updatedConfig: AdConfig?) {
        // Written in the form chosen by the encryption flag at save time, while getAdConfig
        // decodes according to the flag at read time.
        prefs.edit().putString(adListKey, encodeIfEnabled(Gson().toJson(updatedConfig))).apply()
    }

    // Decodes the stored payload when encryption is on; falls back when it is missing or undecodable.
    private fun decodeIfEnabled(json: String?, fallback: String): String {
        if (json != null) {
            var result = json
            if (AppUtils2.isEncryptionEnabled) {
                result = json.decodePayload() ?: fallback
            }
            return result
        }
        return fallback
    }

    private fun encodeIfEnabled(json: String): String =
        if (AppUtils2.isEncryptionEnabled)
            json.encodePayload() else json


    private fun hideCollections(collections: List<String>, untilTime: Long) {
        val map = readHideMap()
        // untilTime is a duration added to now, and maxOf keeps a later existing end, so hiding
        // never shortens a window.
        val newMaxTime = System.currentTimeMillis() + untilTime
        collections.forEach { col ->
            val old = map[col] ?: 0L
            map[col] = maxOf(old, newMaxTime)
        }
        saveHideMap(map)
    }

    private fun skipCollections(collections: List<String>, newValue: Long) {
        val map = readSkipMap()
        collections.forEach { col ->
            val old = map[col] ?: 0L
            // A smaller newValue never lowers a pending skip count, but it does replace a negative
            // one.
            map[col] = maxOf(old, newValue)
        }
        saveSkipMap(map)
    }

    private fun saveHideMap(map: HashMap<String, Long>) {
        prefs.edit().putString(hideKey, Gson().toJson(map)).apply()
    }

    private fun saveSkipMap(map: HashMap<String, Long>) {
        prefs.edit().putString(skipKey, Gson().toJson(map)).apply()
    }
}
