/*
 * Holds an account's statistics as read from JSON field names and lets one party react to changes.
 * Each of the five counters calls its listener only when a setter assignment changes its value,
 * while each of the two maps calls its listener on every assignment. All seven listeners start as
 * no-ops until withListeners installs real ones. Gson writes backing fields directly, so
 * deserializing into this class fires no listener.
 */
package my.tourism.campaign

import com.google.gson.annotations.SerializedName

class AccountStats {

    @SerializedName("acq_campaign") var acq_campaign: String? = null

    @SerializedName("self_code") var self_code: String? = null

    @SerializedName("ref_code") var ref_code: String? = null

    /**
     * The change check runs before the field is replaced, and the listener runs after it, so the
     * listener sees the new value. For example, 5 to 5 stays silent, while null to 0 or 5 to 6
     * calls refRevenueListener.
     */
    @SerializedName("ref_revenue") var refRevenue: Long? = null
        set(value) {
            val update = value != field
            field = value
            if (update) refRevenueListener()
        }

    @SerializedName("ref_count") var refCount: Long? = null
        set(value) {
            val update = value != field
            field = value
            if (update) refCountListener()
        }

    @SerializedName("video_count") var videoCount: Long? = null
        set(value) {
            val update = value != field
            field = value
            if (update) videoCountListener()
        }

    @SerializedName("hashrate") var hashrate: Long? = null
        set(value) {
            val update = value != field
            field = value
            if (update) hashrateListener()
        }

    @SerializedName("balance") var balance: Long? = null
        set(value) {
            val update = value != field
            field = value
            if (update) balanceListener()
        }

    /**
     * Unlike the Long counters, this map has no equality check, so assigning an equal map still
     * calls offerLevelsListener.
     */
    @SerializedName("offer_levels") var offerLevels: Map<String, Long>? = null
        set(value) {
            field = value
            offerLevelsListener()
        }

    @SerializedName("offer_revenue") var offerRev: Map<String, Long>? = null
        set(value) {
            field = value
            offerRevListener()
        }

    /**
     * These hold one callback per property, so a later installer replaces an earlier one rather
     * than adding to it.
     */
    private var balanceListener: () -> Unit = {}
    private var hashrateListener: () -> Unit = {}
    private var videoCountListener: () -> Unit = {}
    private var refCountListener: () -> Unit = {}
    private var refRevenueListener: () -> Unit = {}
    private var offerLevelsListener: () -> Unit = {}
    private var offerRevListener: () -> Unit = {}

    /**
     * Replaces all seven callbacks at once and returns the same instance so it can be chained from
     * the object's source.
     */
    fun withListeners(
        balanceListener: () -> Unit,
        hashrateListener: () -> Unit,
        videoCountListener: () -> Unit,
        refCountListener: () -> Unit,
        refRevenueListener: () -> Unit,
        offerLevelsListener: () -> Unit,
        offerRevListener: () -> Unit
    ): AccountStats {
        this.balanceListener = balanceListener
        this.hashrateListener = hashrateListener
        this.videoCountListener = videoCountListener
        this.refCountListener = refCountListener
        this.refRevenueListener = refRevenueListener
        this.offerLevelsListener = offerLevelsListener
        this.offerRevListener = offerRevListener
        return this
    }
}
