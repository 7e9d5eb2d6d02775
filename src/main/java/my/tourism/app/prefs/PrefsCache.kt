/*
 * Caches the app config, news, actions, contacts and per-placement lists as JSON in one named
 * SharedPreferences file. The stored locale ties the cache to the system language: the constructor
 * wipes everything when the two differ. saveConfig and refreshLocale record the current language
 * so that the wipe does not repeat. refreshLocale seeds the file from a bundled asset, trying a
 * language-specific one first. Getters return null on any failure. All writes go through one
 * shared editor and use asynchronous apply.
 */
package my.tourism.app.prefs

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import my.tourism.ads.AdPrefs
import my.tourism.config.Action
import my.tourism.config.AdConfig
import my.tourism.config.AppConfig
import my.tourism.config.Event
import my.tourism.config.PlaceInfo
import my.tourism.util.AppInfo
import my.tourism.util.decodePayload
import my.tourism.util.normalizeText
import my.tourism.util.rotateFirstTwoToEnd
import my.tourism.util.rotateLastTwoToFront

/**
 * When clearUid is true, getConfig seeds an empty cache from the assets and strips uid and refCode
 * from the result.
 */
@SuppressLint("ApplySharedPref")
class PrefsCache(
    private val context: Context, private val prefsName: String, private val clearUid: Boolean
) {
    private val newsKey = "news"
    private val contactsKey = "contacts"
    private val actionsKey = "actions"
    private val configKey = "config"
    private val listsPrefix = "lists"

    private val defaultKey = "default"
    private val localeKey = "locale"

    private val prefs: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    /**
     * A single editor is reused, so each apply also commits any edits still pending on it.
     */
    private val editor = prefs.edit()

    init {
        // A missing locale also differs from the system language, so a file that has never
        // recorded one is cleared on construction.
        val l = readLocale()
        if (l != AppInfo.ResourceHelper.getSystemLanguage()) {
            editor.clear().apply()
        }
    }

    private fun readLocale(): String? {
        return prefs.getString(localeKey, null)
    }

    /**
     * Expects a JSON object with string values. Every key except "ad_list" is copied into prefs
     * unchanged. The "ad_list" value is normalized, decoded, parsed as AdConfig and saved through
     * AdPrefs, and it is skipped if decoding yields null. Gson parse exceptions are not caught
     * here.
     */
    private fun importJson(textFile: String?): Boolean {
        if (textFile == null) return false

        val mapToken = object : TypeToken<HashMap<String, String>>() {}.type
        val map = Gson().fromJson<HashMap<String, String>>(textFile, mapToken)

        for (name in map.keys) {
            if (name == "ad_list") {
                val adListText = normalizeText(map[name])
                val adListJson = adListText
                    ?.decodePayload(true, false)
                if (adListJson != null) {
                    val adList = Gson().fromJson(adListJson, AdConfig::class.java)
                    AdPrefs(context).saveAdConfig(adList)
                }
                continue
            }
            editor.putString(name, map[name])
        }

        editor.apply()
        return true
    }

    /**
     * A missing asset raises IOException and returns false, which lets refreshLocale fall back to
     * the plain default. The reader is closed in finally whether or not reading succeeded.
     */
    private fun loadDefaults(fileName: String?): Boolean {
        if (fileName == null) return false

        var reader: BufferedReader? = null
        return try {
            reader = BufferedReader(InputStreamReader(context.assets.open(fileName)))
            importJson(reader.readText())
        } catch (e: IOException) {
            e.printStackTrace()
            false
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun saveLocale(locale: String?) {
        return editor.putString(localeKey, locale).apply()
    }

    /**
     * Any exception while reading back or parsing, including on an absent key, yields null instead
     * of propagating.
     */
    fun getActions(): List<Event>? = try {
        val token = object : TypeToken<List<Event>>() {}.type
        Gson().fromJson<List<Event>>(
            rotateLastTwoToFront(prefs.getString(actionsKey, null)), token
        )
    } catch (e: Exception) {
        null
    }

    fun getConfig(): AppConfig? {
        // If the bundled defaults contain a config entry, it can be returned on first launch
        // before anything has been saved.
        if (prefs.getString(configKey, null) == null && clearUid) {
            refreshLocale()
        }

        return try {
            Gson().fromJson(rotateLastTwoToFront(prefs.getString(configKey, null)), AppConfig::class.java)
                .apply {
                    if (clearUid) {
                        uid = null
                        refCode = null
                    }
                }
        } catch (e: Exception) {
            null
        }
    }

    fun getContacts(): PlaceInfo? = try {
        val token = object : TypeToken<PlaceInfo>() {}.type
        Gson().fromJson<PlaceInfo>(
            rotateLastTwoToFront(prefs.getString(contactsKey, null)), token
        )
    } catch (e: Exception) {
        null
    }

    fun getLists(placement: String?): List<Action>? {
        if (placement == null) return null
        // Each placement has its own key, "lists:<placement>". A null placement is neither read
        // nor written.
        val key = "$listsPrefix:$placement"

        return try {
            val token = object : TypeToken<List<Action>>() {}.type
            Gson().fromJson<List<Action>>(rotateLastTwoToFront(prefs.getString(key, null)), token)
        } catch (e: Exception) {
            null
        }
    }

    fun getNews(): List<Event>? = try {
        val token = object : TypeToken<List<Event>>() {}.type
        Gson().fromJson<List<Event>>(rotateLastTwoToFront(prefs.getString(newsKey, null)), token)
    } catch (e: Exception) {
        null
    }

    fun saveActions(actions: List<Event>) {
        // Each saver writes through rotateFirstTwoToEnd, and the getters undo it through
        // rotateLastTwoToFront.
        editor.putString(actionsKey, rotateFirstTwoToEnd(Gson().toJson(actions))).apply()
    }

    fun saveConfig(config: AppConfig?) {
        editor.putString(configKey, rotateFirstTwoToEnd(Gson().toJson(config))).apply()
        // Recording the language here stops the constructor from clearing the cache until the
        // system language changes.
        saveLocale(AppInfo.ResourceHelper.getSystemLanguage())
    }

    fun saveContacts(contacts: PlaceInfo) {
        editor.putString(contactsKey, rotateFirstTwoToEnd(Gson().toJson(contacts))).apply()
    }

    fun refreshLocale() {
        val languageLocale = AppInfo.ResourceHelper.getSystemLanguage()
        // Tries "default-<language>" and then "default". The locale is saved only if one of them
        // loads, so after a failure the next call with clearUid and no config tries again.
        if (loadDefaults("$defaultKey-$languageLocale") || loadDefaults(defaultKey)) {
            saveLocale(languageLocale)
        }
    }

    fun saveLists(placement: String?, ads: List<Action>) {
        if (placement == null) return
        val key = "$listsPrefix:$placement"
        editor.putString(key, rotateFirstTwoToEnd(Gson().toJson(ads))).apply()
    }

    fun saveNews(news: List<Event>) {
        editor.putString(newsKey, rotateFirstTwoToEnd(Gson().toJson(news))).apply()
    }
}
