/*
 * Gson-mapped survey settings whose two reward methods share one formula: for non-offerwall
 * configs they pass mainReward through, otherwise a completed survey's reward is divided by
 * divider and scaled by the promo and upgrade multipliers. rewardHashrate picks which of the two
 * methods pays.
 */
package my.tourism.offer.model

import com.google.gson.annotations.SerializedName
import com.pollfish.SurveyInfo
import kotlin.math.max
import kotlin.math.round

class PollfishData {
    @SerializedName("app_id") val appId: String? = null
    @SerializedName("hint") val hint: String = ""
    @SerializedName("is_offerwall") val isOfferwall: Boolean? = null
    @SerializedName("completed") var completed: Boolean? = null

    @SerializedName("reward_hashrate") private var rewardHashrate: Boolean = true

    @SerializedName("divider") private val divider: Double = 1.0

    fun calculateHashrateReward(mainReward: Long?, survey: SurveyInfo?, task: Offer): Long? {
        // When isOfferwall is null or false, mainReward is returned unchanged, even if it is null.
        if (isOfferwall != true) return mainReward
        val promoMultiplier = if (task.promoData.isActive()) (task.promoData.getIncrease() + 100.0) / 100.0 else 1.0
        // An upgradeValue below 100 is floored at 100, so this multiplier never drops under 1.
        val upgradeMultiplier = max(100.0, task.upgradeValue.toDouble()) / 100.0
        // A missing survey, or a completed flag that is not true, yields null rather than 0.
        if (survey == null) return null
        if (completed != true) return null
        // Pays only when rewardHashrate is false; calculateBonusReward pays in the opposite case,
        // so one of the two is always 0. Example: rewardValue 150, divider 1.5, promo +20, upgradeValue
        // 150 gives round(100 × 1.2 × 1.5) = 180.
        return if (!rewardHashrate) round((survey.rewardValue / divider + 1e-6) * promoMultiplier * upgradeMultiplier).toLong() else 0L
    }

    /**
     * Mirrors calculateHashrateReward, but pays the scaled reward only when rewardHashrate is
     * true.
     */
    fun calculateBonusReward(mainReward: Long?, survey: SurveyInfo?, task: Offer): Long? {
        if (isOfferwall != true) return mainReward
        val promoMultiplier = if (task.promoData.isActive()) (task.promoData.getIncrease() + 100.0) / 100.0 else 1.0
        val upgradeMultiplier = max(100.0, task.upgradeValue.toDouble()) / 100.0
        if (survey == null) return null
        if (completed != true) return null
        return if (rewardHashrate) round((survey.rewardValue / divider + 1e-6) * promoMultiplier * upgradeMultiplier).toLong() else 0L
    }
}
