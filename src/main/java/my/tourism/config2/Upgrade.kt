/*
 * Models one upgrade series loaded from configuration by Gson, whose levels list is indexed by the
 * level stored in MinerStorage for its category. updateLevel caches the current level and
 * affordability so that differsFrom can compare two snapshots, while isAffordable and hasNextLevel
 * read storage on every call.
 */
package my.tourism.config2

import com.google.gson.annotations.SerializedName
import my.tourism.miner.MinerStorage

class Upgrade {
    @SerializedName("icon")
    var icon: String? = null

    @SerializedName("category")
    var category: String? = null

    @SerializedName("name")
    val name: String = ""

    @SerializedName("text_upgrate")
    var textUpgrade: String? = null

    @SerializedName("levels")
    val levels: List<UpgradeLevel> = listOf()

    @SerializedName("is_percent")
    private var isPercent: Boolean = false

    private var currentLevel: Long = 0L

    private var available: Boolean = false

    /**
     * Until this runs, the two fields compared by differsFrom stay at 0 and false.
     */
    fun updateLevel(storage: MinerStorage) {
        currentLevel = storage.getSeriesLevel(category)
        available = isAffordable(storage)
    }

    /**
     * With three levels and stored level 1 this checks levels[2]; at level 2 the next index is 3
     * and it returns false.
     */
    fun isAffordable(storage: MinerStorage): Boolean {
        val nextLevel = storage.getSeriesLevel(category) + 1
        if (nextLevel >= levels.size) return false

        val level = levels[nextLevel.toInt()]

        return storage.getBalance() >= level.costBalance && storage.getTotalHashrate() >= level.costHashRate
    }

    fun differsFrom(u: Upgrade): Boolean {
        return u.currentLevel != currentLevel || u.available != available
    }

    fun getLevelBalanceCost(level: Long): Long {
        return levels[level.toInt()].costBalance
    }

    fun getLevelHashrateCost(level: Long): Long {
        return levels[level.toInt()].costHashRate
    }

    /**
     * Only category counts, so upgrades sharing a category are equal whatever their names or
     * levels.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Upgrade

        if (category != other.category) return false

        return true
    }

    override fun hashCode(): Int {
        return category?.hashCode() ?: 0
    }

    fun hasNextLevel(storage: MinerStorage): Boolean {
        val level = storage.getSeriesLevel(category)
        return level + 1 < levels.size
    }

    /**
     * Returns null past the last level or when both costs are zero; the newline appears only when
     * both costs are positive.
     */
    fun describeLevel(level: Long, cfg: RemoteConfig): String? {
        if (level >= levels.size) return null

        val l = levels[level.toInt()]
        val costGh = l.costHashRate
        val costBalance = l.costBalance

        if (costGh <= 0 && costBalance <= 0) return null

        return (if (costGh <= 0 || costBalance <= 0) "" else "\n").let {
            (if (costGh <= 0) "" else "- ".plus(cfg.formatAmount(costGh))) +
                    it +
                    (if (costBalance <= 0) "" else "- ".plus(cfg.formatCurrency(costBalance, true)))
        }
    }

    fun getLevelValue(level: Long): Long {
        return levels[level.toInt()].value
    }
}
