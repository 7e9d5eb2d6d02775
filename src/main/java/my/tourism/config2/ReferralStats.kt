/*
 * Gson-mapped referral statistics for up to five levels, with a count and an amount per level. The
 * two totals add only the levels that levelCount covers. Setters are private, so the values come
 * only from deserialization.
 */
package my.tourism.config2

import com.google.gson.annotations.SerializedName

class ReferralStats {

    @SerializedName("ref_count")
    var refCount: Long = 0
        private set
    @SerializedName("ref_count_2")
    var refCount2: Long = 0
        private set
    @SerializedName("ref_count_3")
    var refCount3: Long = 0
        private set
    @SerializedName("ref_count_4")
    var refCount4: Long = 0
        private set
    @SerializedName("ref_count_5")
    var refCount5: Long = 0
        private set

    @SerializedName("amount")
    var amount: Long = 0
        private set
    @SerializedName("amount_2")
    var amount2: Long = 0
        private set
    @SerializedName("amount_3")
    var amount3: Long = 0
        private set
    @SerializedName("amount_4")
    var amount4: Long = 0
        private set
    @SerializedName("amount_5")
    var amount5: Long = 0
        private set

    @SerializedName("r_rev")
    private var referrerRevenue: Long = 0

    @SerializedName("hashrate")
    private var hashrate: Long = 0

    /**
     * When the key is absent the field keeps 1, so both totals then hold only the first level.
     */
    @SerializedName("level_count")
    val levelCount: Long = 1

    // Sums the per-level values up to levelCount.
    val totalAmount: Long
        get() {
            // Level one is always included; level n joins when levelCount is above n - 1. For
            // example, levelCount 3 gives amount + amount2 + amount3, and values above 5 add
            // nothing more.
            return amount +
                    (if (levelCount > 1) amount2 else 0L) +
                    (if (levelCount > 2) amount3 else 0L) +
                    (if (levelCount > 3) amount4 else 0L) +
                    (if (levelCount > 4) amount5 else 0L)
        }

    val totalRefCount: Long
        get() {
            return refCount +
                    (if (levelCount > 1) refCount2 else 0L) +
                    (if (levelCount > 2) refCount3 else 0L) +
                    (if (levelCount > 3) refCount4 else 0L) +
                    (if (levelCount > 4) refCount5 else 0L)
        }
}
