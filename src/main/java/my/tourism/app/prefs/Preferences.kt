/*
 * Holds the user's figures in one long-lived AccountStats object and mirrors it into
 * SharedPreferences as a single Gson JSON string. load reads that string once and copies the saved
 * values into the existing object, so whatever already holds userData keeps seeing the same
 * instance. Every update method sets one field and then rewrites the whole JSON. The read-only
 * properties only forward to userData, so they work before load and show AccountStats defaults
 * until then.
 */
package my.tourism.app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import my.tourism.campaign.AccountStats

/**
 * The user's figures as last pushed by MinerStorage (through AppPrefs.userDataStore()). They go to the
 * server inside UserCampaign.data and are read back by ProgressCode (AppPrefs.store). Values are
 * assigned through the AccountStats setters, so its listeners see each change; they are kept in
 * SharedPreferences so they are there again after a restart.
 */
object Preferences {
    private const val PREFS_NAME = "user_data"
    private const val DATA_KEY = "data"

    /**
     * Set only by load, so load has to run before the first update; save on an unset lateinit
     * property throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    /**
     * Never replaced, only written into by copy, which is what keeps listeners attached to it
     * alive across load.
     */
    val userData = AccountStats()

    fun load(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key hands null to fromJson, which returns null, and unreadable JSON throws;
        // both end in the return below, leaving userData untouched.
        val saved = try {
            Gson().fromJson(prefs.getString(DATA_KEY, null), AccountStats::class.java)
        } catch (e: Exception) {
            null
        } ?: return
        copy(saved, userData)
    }

    /** Saves a copy, which leaves out the listeners set on userData. */
    private fun save() {
        prefs.edit().putString(DATA_KEY, Gson().toJson(copy(userData, AccountStats()))).apply()
    }

    /**
     * Assigns the ten fields one by one through the setters and returns the target, so save can
     * pass a fresh object straight to toJson.
     */
    private fun copy(from: AccountStats, to: AccountStats): AccountStats {
        to.acq_campaign = from.acq_campaign
        to.self_code = from.self_code
        to.ref_code = from.ref_code
        to.refRevenue = from.refRevenue
        to.refCount = from.refCount
        to.videoCount = from.videoCount
        to.hashrate = from.hashrate
        to.balance = from.balance
        to.offerLevels = from.offerLevels
        to.offerRev = from.offerRev
        return to
    }

    val balance: Long? get() = userData.balance
    val hashrate: Long? get() = userData.hashrate
    val selfCode: String? get() = userData.self_code
    val refCode: String? get() = userData.ref_code
    val refCount: Long? get() = userData.refCount
    val refRevenue: Long? get() = userData.refRevenue
    val vc: Long? get() = userData.videoCount
    val revenue: Map<String, Long>? get() = userData.offerRev

    fun selfCode(): String? = userData.self_code

    fun updateBalance(balance: Long) {
        userData.balance = balance
        save()
    }

    fun updateTotalHashrate(hashrate: Long) {
        userData.hashrate = hashrate
        save()
    }

    fun updateReferer(refCode: String?) {
        userData.ref_code = refCode
        save()
    }

    fun updateRefCount(count: Long) {
        userData.refCount = count
        save()
    }

    fun updateRefAmount(amount: Long) {
        userData.refRevenue = amount
        save()
    }

    fun updateSelfCode(selfCode: String) {
        userData.self_code = selfCode
        save()
    }

    fun saveRevenue(revenue: HashMap<String, Long>) {
        // HashMap(revenue) takes a copy, so later changes to the caller's map don't alter the
        // stored figures; saveAskLevels below does the same.
        userData.offerRev = HashMap(revenue)
        save()
    }

    fun saveAskLevels(levels: HashMap<String, Long>) {
        userData.offerLevels = HashMap(levels)
        save()
    }

    fun updateCampaignName(name: String?) {
        userData.acq_campaign = name
        save()
    }

    /** The cloud (video) bonus is the "vc" figure of the stats code. */
    fun updateCloudBonus(bonus: Long) {
        userData.videoCount = bonus
        save()
    }
}
