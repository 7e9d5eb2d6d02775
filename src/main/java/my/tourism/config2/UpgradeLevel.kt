/*
 * Holds one level's hashrate and balance costs and its value, as Gson reads them from
 * configuration.
 */
package my.tourism.config2

import com.google.gson.annotations.SerializedName

class UpgradeLevel {
    @SerializedName("level")
    var level: Long = 0L

    @SerializedName("cost_hashrate")
    var costHashRate: Long = 0L

    @SerializedName("cost_balance")
    var costBalance: Long = 0L

    @SerializedName("value")
    var value: Long = 0L
}
