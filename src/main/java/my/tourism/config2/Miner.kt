/*
 * Gson-mapped miner entry with a cached affordability flag and three ways to compare entries.
 * equals and hashCode use only id, so sets and maps treat entries with the same id as one.
 * isSameAs compares the displayed fields, and isSameId repeats the id check.
 */
package my.tourism.config2

import com.google.gson.annotations.SerializedName
import my.tourism.data.helper.LevelRange

class Miner {
    @SerializedName("id")
    public val id: String = ""

    @SerializedName("name")
    public val name: String = ""

    @SerializedName("hashrate")
    public var hashrate: Long = 0
        private set

    @SerializedName("cost")
    public var cost: Long = 0
        private set

    @SerializedName("count")
    public var count: Long = 0

    @SerializedName("text_buy")
    public var textBuy: String? = null
        private set

    @SerializedName("icon")
    public var icon: String? = null
        private set

    @SerializedName("item_state")
    public var itemState: LevelRange = LevelRange()
        private set

    /**
     * Stays false until updateAffordability runs; isAffordable returns the last result, so balance
     * 100 against cost 100 gives true.
     */
    private var canBuy: Boolean = false

    fun updateAffordability(balance: Long): Boolean {
        canBuy = balance >= cost
        return canBuy
    }

    fun isAffordable(): Boolean = canBuy

    // equals / diff methods

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Miner

        return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()

    fun isSameAs(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Miner

        // Checks hashrate, cost, count, name and icon; id, textBuy and itemState are not compared.
        if (hashrate != other.hashrate) return false
        if (cost != other.cost) return false
        if (count != other.count) return false
        if (name != other.name) return false
        return icon == other.icon
    }

    fun isSameId(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Miner

        return id == other.id
    }
}
