/*
 * Gson model of one campaign task, with an optional condition tree and a report URL. Tasks are
 * equal by name alone, so list removal finds a task by its name.
 */
package my.tourism.campaign

import com.google.gson.annotations.SerializedName

class CampaignTask {
    @SerializedName("name") private var name: String? = null
    @SerializedName("condition") private var condition: Condition? = null
    @SerializedName("url")
    var url: String? = null
        private set

    fun matches(accountStats: AccountStats): Boolean {
        // A task with no condition never matches.
        return condition?.matches(accountStats) == true
    }

    fun collectTypes(acc: HashSet<String>) {
        condition?.collectTypes(acc)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CampaignTask

        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        return name?.hashCode() ?: 0
    }
}
