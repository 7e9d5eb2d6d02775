/*
 * Gson-mapped upgrade level whose value is percent, then balance, then hashrate in that priority;
 * nextCost links it to the upgrade whose cost equals it.
 */
package my.tourism.offer.model

import com.google.gson.annotations.SerializedName
import my.tourism.config2.RemoteConfig
import kotlin.math.max

class Level {
    @SerializedName("hashrate") val hashrate: Long? = null
    @SerializedName("balance") val balance: Long? = null
    @SerializedName("percent") val percent: Long? = null
    @SerializedName("nextCost") val nextCost: Long? = null
    @SerializedName("cost") val cost: Long = 0
    @SerializedName("percent_increase") private val percentIncrease: Long? = null
    @SerializedName("percent_cost_increase") private val percentCostIncrease: Long? = null

    fun findMatchingUpgrade(upgrades: ArrayList<Level>): Level? {
        for (upgrade in upgrades) {
            // A null nextCost never matches, even against an upgrade whose cost is 0; the first
            // match in list order wins.
            if (upgrade.cost != nextCost || nextCost == null) continue
            return upgrade
        }
        return null
    }

    fun getEffectiveValue(): Long? {
        return percent ?: balance ?: hashrate
    }

    /**
     * Writes nothing when name or every value is null.
     */
    fun putValueInto(name: String?, result: HashMap<String, Long>) {
        if (name != null) {
            getEffectiveValue()?.let {
                result[name] = it
            }
        }
    }

    fun canAffordNext(totalBalance: Long): Boolean = nextCost != null && totalBalance >= nextCost

    fun hasNextCost(): Boolean = nextCost != null

    /**
     * Without percent, shows the larger of balance and hashrate as a plain number, with null
     * counted as 0; a percent is shown as a multiplier.
     */
    fun formatHashrateText(config: RemoteConfig): String? {
        if (percent == null) {
            val base = max(balance ?: 0L, hashrate ?: 0L)
            return base.toString()
        }
        return config.formatMultiplier(percent, 2, "", "", true)
    }
}
