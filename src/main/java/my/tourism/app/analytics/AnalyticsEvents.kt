/*
 * Turns ad, campaign, push, rating, offer and crash details into string-keyed parameter maps and
 * forwards them to EventReporter as named events. Several methods log the same map under a general
 * event name and again under a more specific one, such as a per-placement, per-market or first-day
 * name. trackDaysLeft checks the config and the miner balance before delegating to sendDaysLeft.
 * rangeLabel turns a number into a fixed-width bucket label, which the days-left and user-days
 * events use as keys and values. The object holds no state, so calls can come in any order.
 */
package my.tourism.app.analytics

import android.os.Build
import my.tourism.app.prefs.AppPrefs
import my.tourism.config.AdModel
import my.tourism.config.AppConfig
import my.tourism.config.UserCampaign
import my.tourism.miner.MinerStorage
import my.tourism.offer.model.Offer
import unnamed.EventReporter

object AnalyticsEvents {
    /**
     * The two placement-specific events are logged before "placement" and "count" are added, so
     * only the generic "Advertise Click" carries those keys. The source/placement pair is stored
     * in both directions, so either value works as a key. If both placement flags are set,
     * FULL_SCREEN overwrites BANNER.
     */
    fun sendAdClick(adObject: AdModel, adType: String?, index: Long?) {
        val typeText = adType?.let { " -> $it" } ?: ""
        val eventMap = HashMap<String, String>()
        eventMap["id"] = "${adObject.id ?: "null"}$typeText"

        val source = adObject.source
        val placement = adObject.placement
        if (source != null && placement != null) {
            eventMap[source] = placement
            eventMap[placement] = source
        }

        if (adObject.isBannerPlacement)
            EventReporter.logEventWithParams("Advertise Click BANNER", eventMap)
        if (adObject.isFullScreenPlacement)
            EventReporter.logEventWithParams("Advertise Click FULL_SCREEN", eventMap)

        if (adObject.isBannerPlacement)
            eventMap["placement"] = "BANNER"
        if (adObject.isFullScreenPlacement)
            eventMap["placement"] = "FULL_SCREEN"

        // A null index is reported as "repeat" rather than as a number.
        eventMap["count"] = index?.toString() ?: "repeat"
        EventReporter.logEventWithParams("Advertise Click", eventMap)
    }

    /**
     * Unlike sendAdClick, the placement label is set before logging. The second event, named after
     * the raw placement, is sent whenever placement is non-null, even if source is null.
     */
    fun sendAdShow(adObject: AdModel, adType: String?) {
        val typeText = adType?.let { " -> $it" } ?: ""
        val eventMap = HashMap<String, String>()
        eventMap["id"] = "${adObject.id ?: "null"}$typeText"

        if (adObject.isBannerPlacement)
            eventMap["placement"] = "BANNER"
        if (adObject.isFullScreenPlacement)
            eventMap["placement"] = "FULL_SCREEN"

        val source = adObject.source
        val placement = adObject.placement
        if (source != null && placement != null) {
            eventMap[source] = placement
            eventMap[placement] = source
        }

        EventReporter.logEventWithParams("Advertise Show", eventMap)

        if (placement != null) {
            EventReporter.logEventWithParams("Advertise Show: $placement", eventMap)
        }
    }

    fun sendDaysLeft(daysLeft: Long, campaign: UserCampaign) {
        val eventName = "DAYS_LEFT_${campaign.market}_${campaign.campaign ?: ""}"
        val params = HashMap<String, String>()

        // Example: for daysLeft 45, rangeLabel(45, 30) gives "30 - 60", so the map is "Left 30 -
        // 60"="45" and Left="30 - 60". Negative values give "PAYED" and values above 200 give ">
        // 200", and neither adds a bucket key. A value of exactly 200 falls into the else branch,
        // giving "180 - 210".
        val daysLabel = when {
            daysLeft < 0 -> "PAYED"
            daysLeft > 200 -> "> 200"
            else -> {
                val range = 30L
                val label = rangeLabel(daysLeft, range)
                params["Left $label"] = daysLeft.toString()
                label
            }
        }

        params["Left"] = daysLabel
        EventReporter.logEventWithParams("DAYS_LEFT", params)
        EventReporter.logEventWithParams(eventName, params)

        // Values below 200, including negative ones, also get a 10-wide bucket key; for example,
        // 45 gives "Left 40 - 50". A value of exactly 200 goes to the else branch.
        if (daysLeft < 200) {
            EventReporter.logEventWithPairs(
                "DAYS_LEFT $daysLabel",
                "Left" to daysLeft.toString(),
                "Left ${rangeLabel(daysLeft, 10)}" to daysLeft.toString()
            )
        } else {
            EventReporter.logEventWithPairs("DAYS_LEFT $daysLabel", "Left" to daysLeft.toString())
        }
    }

    /**
     * Returns without logging when config, its data or its miner is null, or when the stored
     * balance is not positive.
     */
    fun trackDaysLeft(config: AppConfig?, minerStorage: MinerStorage, userCampaign: UserCampaign) {
        val miner = config?.data?.miner ?: return
        if (minerStorage.getBalance() <= 0) return
        val daysLeft = miner.calcDaysToPayout(minerStorage)
        sendDaysLeft(daysLeft, userCampaign)
    }

    /**
     * Integer division truncates toward zero. For example, (37, 10) gives "30 - 40", and (-5, 10)
     * gives "0 - 10". A range of zero throws ArithmeticException.
     */
    fun rangeLabel(value: Long, range: Long): String {
        val start = value / range * range
        val end = start + range
        return "$start - $end"
    }

    fun sendDeeplink(deeplink: String?, successful: Boolean) {
        if (deeplink == null) return
        val eventMap = HashMap<String, String>()
        // The key records the outcome and the value is the link itself; a null link logs nothing.
        eventMap[if (successful) "successful" else "failed"] = deeplink
        EventReporter.logEventWithParams("DEEPLINK", eventMap)
    }

    fun sendPushCancelled() {
        EventReporter.logEvent("Push Cancelled")
    }

    fun sendPushClicked() {
        EventReporter.logEvent("Push Clicked")
    }

    fun sendPushReceived(title: String?, body: String?) {
        val eventMap = HashMap<String, String>()
        eventMap["Title"] = title.orEmpty()
        eventMap["Body"] = body.orEmpty()
        eventMap["Android SDK"] = Build.VERSION.SDK_INT.toString()
        EventReporter.logEventWithParams("Push Received", eventMap)
    }

    fun sendRatingCancelled() {
        EventReporter.logEvent("Rating Cancelled")
    }

    fun sendRatingDialogShowed() {
        EventReporter.logEvent("Rating Dialog Showed")
    }

    fun sendRatingInApp() {
        EventReporter.logEvent("Rating In App")
    }

    fun sendRatingInMarket() {
        EventReporter.logEvent("Rating In Market")
    }

    fun sendSelfAdSize(label: String, width: Int, height: Int) {
        // Height per width, scaled by 1000 and truncated; for example, 320 x 50 gives 156. A width
        // of 0 makes the double division Infinity, which toInt turns into Int.MAX_VALUE, or NaN,
        // which becomes 0 when height is also 0.
        val ratio = ((height.toDouble() / width) * 1000.0).toInt()
        val params = HashMap<String, String>()
        params["${label}_size"] = "$width x $height - ($ratio)"
        params["${label}_aspect"] = ratio.toString()
        EventReporter.logEventWithParams("SELF_AD_SIZE", params)
    }

    fun sendUpgrade(offer: Offer, appPrefs: AppPrefs) {
        // False when there is no current config or userDays is null, so no first-day event is sent
        // then.
        val isFirstDay = appPrefs.currentConfig?.userDays == 0L
        val eventName = "UPGRADE_${offer.id ?: "null"}"
        // Gives the 1-based position of currentLevel in unitDependentLevels. A level missing from
        // the list makes indexOf return -1, so level becomes 0.
        val level = offer.unitDependentLevels.indexOf(offer.currentLevel) + 1

        EventReporter.logEventWithPairs(eventName, "level" to level.toString())

        if (isFirstDay) {
            EventReporter.logEventWithPairs(
                "UPGRADE_FIRST_DAY_${offer.id ?: "null"}",
                "level" to level.toString()
            )
        }
    }

    fun sendUserDays(days: Long?, campaign: UserCampaign) {
        val eventMap = HashMap<String, String>()
        // A null day count is logged as "null" and the bucket keys are skipped. For example, 23
        // adds "Days 20 - 30"="23" and "10Days"="20 - 30".
        eventMap["Days"] = days?.toString() ?: "null"

        if (days != null) {
            val rangeLabel = rangeLabel(days, 10)
            eventMap["Days $rangeLabel"] = days.toString()
            eventMap["10Days"] = rangeLabel
        }

        EventReporter.logEventWithParams("User_Days", eventMap)

        // A null campaign leaves the name ending in an underscore after the market.
        val eventName = "User_Days_${campaign.market}_${campaign.campaign ?: ""}"
        EventReporter.logEventWithParams(eventName, eventMap)
    }

    fun sendCrashWebView(placement: String) {
        val eventMap = HashMap<String, String>()
        eventMap["Android version"] = Build.VERSION.SDK_INT.toString()
        eventMap["App version"] = "31"
        eventMap["Placement"] = placement
        EventReporter.logEventWithParams("CRASH_WEBVIEW", eventMap)
    }
}
