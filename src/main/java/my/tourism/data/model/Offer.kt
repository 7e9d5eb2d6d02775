/*
 * Describes an offer parsed from JSON: id, name, cost, link, timer and flags for skipping the
 * timer by ad or review. It converts to an Action carrying the URL and name and formats its cost
 * for display. Two offers with the same id are equal whatever their other fields hold.
 */
package my.tourism.data.model

import com.google.gson.annotations.SerializedName
import my.tourism.config.Action
import java.math.BigDecimal
import java.math.RoundingMode

class Offer {
    @SerializedName(value = "id")
    val id: Long = 0

    @SerializedName(value = "settings")
    private val settings: String? = null

    @SerializedName(value = "cost")
    private val cost: Long = 0

    @SerializedName(value = "name")
    val name: String? = null

    @SerializedName(value = "description")
    private val desc: String? = null

    @SerializedName(value = "url")
    private val url: String? = null

    @SerializedName(value = "timer")
    val timer: Long? = null

    @SerializedName(value = "site_spent_time")
    val siteSpendTime: Long = 0

    @SerializedName(value = "skip_timer_by_ad")
    val isReplaceTimerByAd: Boolean = false

    @SerializedName(value = "skip_timer_by_review")
    val isReplaceTimerByReview: Boolean = false

    @SerializedName(value = "icon")
    private val icon: String? = null

    @SerializedName(value = "type")
    private val type: Long = 0

    fun toDomainOffer(): Action {
        // Only url and name are carried over; the other fields stay on the Offer.
        return Action().apply {
            path = url
            header = name
        }
    }

    val costText: String
        get() = BigDecimal(cost).setScale(2, RoundingMode.FLOOR).divide(BigDecimal(100)).toString()

    override fun equals(other: Any?): Boolean {
        // Equality is by id only, so hash-based lookups find an offer even after its other fields
        // change. hashCode follows the same rule.
        if (other !is Offer) {
            return false
        }
        return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()

    fun hasTimer(): Boolean {
        // A missing, zero or negative timer counts as no timer.
        return timer != null && timer > 0
    }
}
