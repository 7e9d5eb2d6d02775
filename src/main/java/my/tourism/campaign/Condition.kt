/*
 * Evaluates a Gson-built condition tree against account stats. A node matches if any OR child
 * matches, or if all AND children match, or else if its own type names a stat that compares to its
 * value under the shouldBe operator. collectTypes gathers every type string in the tree.
 */
package my.tourism.campaign

import com.google.gson.annotations.SerializedName

class Condition {

    companion object {
        const val TYPE_REF_COUNT = "ref_count";
        const val TYPE_REF_REVENUE = "ref_revenue";
        const val TYPE_BALANCE = "balance";
        const val TYPE_HASHRATE = "hashrate";
        const val TYPE_VIDEO_COUNT = "video_count";
        const val TYPE_OFFER_REVENUE = "offer_revenue";
        const val TYPE_OFFER_LEVEL = "offer_level";

        private const val IS_LESS = -2;
        private const val IS_LESS_OR_EQUALL = -1;
        private const val IS_EQUALL = 0;
        private const val IS_EQUALL_OR_MORE = 1;
        private const val IS_MORE = 2;
    }

    @SerializedName("id") private var id: String? = null
    @SerializedName("type") private var type: String? = null
    @SerializedName("value") private var value: Long? = null
    /**
     * Operator codes run from -2 to 2, meaning less, less or equal, equal, equal or more, and
     * more; the default is equal or more.
     */
    @SerializedName("should_be") private val shouldBe: Int = IS_EQUALL_OR_MORE
    @SerializedName("AND") private var and: List<Condition>? = null
    @SerializedName("OR") private var or: List<Condition>? = null

    /**
     * Example: value 100 with shouldBe 1 and a balance of 150 checks 150 >= 100, which is true. A
     * null on either side, or a code outside the range, gives false.
     */
    private fun matchesValue(value: Long?): Boolean {
        if (value == null || this.value == null) return false
        val myValue = this.value!!
        return when (shouldBe) {
            IS_LESS -> value < myValue
            IS_LESS_OR_EQUALL -> value <= myValue
            IS_EQUALL -> value == myValue
            IS_EQUALL_OR_MORE -> value >= myValue
            IS_MORE -> value > myValue
            else -> false
        }
    }

    private fun matchesAll(stats: AccountStats): Boolean {
        and?.let {
            // An empty AND list is false rather than vacuously true.
            if (it.isEmpty()) return false
            for (condition in it) {
                if (!condition.matches(stats)) return false
            }
            return true
        }
        return false
    }

    private fun matchesAny(stats: AccountStats): Boolean {
        or?.let {
            if (it.isEmpty()) return false
            for (condition in it) {
                if (condition.matches(stats)) return true
            }
        }
        return false
    }

    fun matches(stats: AccountStats): Boolean {
        // OR and AND children are tried before the node's own type, so a node that has only
        // children needs no type or value.
        if (matchesAny(stats) || matchesAll(stats)) return true
        if (type == null || value == null) return false
        return when (type) {
            TYPE_REF_COUNT -> matchesValue(stats.refCount)
            TYPE_REF_REVENUE -> matchesValue(stats.refRevenue)
            TYPE_BALANCE -> matchesValue(stats.balance)
            TYPE_HASHRATE -> matchesValue(stats.hashrate)
            TYPE_VIDEO_COUNT -> matchesValue(stats.videoCount)
            TYPE_OFFER_LEVEL -> matchesValue(stats.offerLevels?.get(id))
            TYPE_OFFER_REVENUE -> if (id == null) {
                // without an id the revenue of all offers is summed
                var sum = 0L
                // A null offer map sums to 0, and that 0 is still compared, so a "less than 10"
                // condition can match.
                stats.offerRev?.values?.also {
                    for (value in it) {
                        sum += value
                    }
                }
                matchesValue(sum)
            } else {
                matchesValue(stats.offerRev?.get(id))
            }
            else -> false
        }
    }

    /**
     * Children's types are added before the node's own, and the set drops duplicates.
     */
    fun collectTypes(acc: HashSet<String>) {
        or?.forEach { it.collectTypes(acc) }
        and?.forEach { it.collectTypes(acc) }
        type?.also { acc.add(it) }
    }
}
