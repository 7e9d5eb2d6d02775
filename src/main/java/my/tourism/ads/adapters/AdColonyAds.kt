/*
 * Serves banner, interstitial and rewarded ads through the AdColony SDK for the models that
 * AdManager.setAds sorted into this adapter's lists. initSdk configures the SDK and requests an ad
 * for each interstitial and rewarded zone. The shared listener caches each filled ad in loadedAds
 * by zone id and requests a replacement when a shown ad closes. The show methods read that cache,
 * so an interstitial or rewarded zone can be shown only after its request has been filled.
 */
package my.tourism.ads.adapters

import android.app.Activity
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import my.tourism.ads.AdContainer
import my.tourism.ads.AdPrefs
import my.tourism.ads.adcolony.AdColonyBanner
import my.tourism.config.AdModel
import unnamed.EventReporter

internal class AdColonyAds(activity: Activity, config: AdPrefs) : AdManager(activity, config) {

    override val adType: String
        get() = AdModel.SOURCE_ADCOLONY

    /**
     * Filled ads keyed by zone id. onRequestFilled writes them and the show methods read them; a
     * later fill for the same zone replaces the earlier entry.
     */
    private val loadedAds = HashMap<String, AdColonyInterstitial>()

    /**
     * Maps an SDK ad back to its AdModel by matching zoneID against adId. It searches the banner,
     * interstitial and rewarded lists in that order and returns the first match. A null ad or an
     * unmatched zone gives null, and the callbacks are then skipped.
     */
    private fun findConfig(ad: AdColonyInterstitial?): AdModel? {
        ad?.run {
            bannerAds.firstOrNull { it.adId == this.zoneID }?.let {
                return it
            }

            interstitialAds.firstOrNull { it.adId == this.zoneID }?.let {
                return it
            }

            rewardedAds.firstOrNull { it.adId == this.zoneID }?.let {
                return it
            }
        }

        return null
    }

    private val interstitialListener: AdColonyInterstitialListener = object : AdColonyInterstitialListener() {
        // Caches the filled ad so that showInterstitialAd or showRewardedAd can find it by zone; a
        // null ad is ignored.
        override fun onRequestFilled(ad: AdColonyInterstitial?) {
            ad?.run {
                loadedAds[this.zoneID] = this
            }
        }

        override fun onOpened(ad: AdColonyInterstitial?) {
            super.onOpened(ad)

            // The callback fires only when the zone maps to a configured AdModel, and eventData is
            // always null here.
            findConfig(ad)?.let {
                openCallback.invoke(it, null)
            }
        }

        override fun onClicked(ad: AdColonyInterstitial?) {
            super.onClicked(ad)

            findConfig(ad)?.let {
                clickCallback.invoke(it, null)
            }
        }

        override fun onClosed(ad: AdColonyInterstitial?) {
            super.onClosed(ad)
            // Captured so the request below reuses this listener, because inside run the receiver
            // this is the ad.
            val listener = this

            ad?.run {
                this.zoneID?.let {
                    // Requests a replacement for the closed ad so the zone holds a filled ad again
                    // for the next show.
                    AdColony.requestInterstitial(it, listener)
                }
            }
        }
    }

    override fun initSdk() {
        // Nothing is configured when no app id is set or when setAds gave this adapter no models.
        config.getAdConfig().adcolonyAppId?.let { id ->
            if (!hasAnyAds()) {
                // No ads
                return
            }

            // The consent string is "1" when config.isConfidential is true, else "0".
            val adColonyAppOptions = AdColonyAppOptions()
                .setGDPRConsentString(if (config.isConfidential) "1" else "0")
                .setGDPRRequired(true)
                .setKeepScreenOn(true)

            try {
                // adIds holds the adId of every model passed to setAds, not only the AdColony
                // ones. Any Throwable from configure or from the requests below is reported as an
                // event instead of propagating.
                AdColony.configure(activity, adColonyAppOptions, id, *adIds)

                // Banner zones are not requested here, because showBannerAd builds an
                // AdColonyBanner for each show.
                val ads = ArrayList<AdModel>().apply {
                    addAll(interstitialAds.filter { it.adId != null })
                    addAll(rewardedAds.filter { it.adId != null })
                }

                ads.forEach { ad ->
                    ad.adId?.let {
                        AdColony.requestInterstitial(it, interstitialListener)
                    }
                }
            } catch (error: Throwable) {
                EventReporter.logEventWithPairs("EXCEPTION_ADCOLONY_INIT", "Exception" to error.toString())
            }
        }
    }

    override fun release() {
        // No implementation
    }

    override fun showBannerAd(ad: AdModel, adContainer: AdContainer, callback: (() -> Unit)?): Boolean {
        // Returns false without touching the container when the model has no adId.
        ad.adId?.let { id ->
            adContainer.show(
                AdColonyBanner(id),
                clickCallback = { clickCallback.invoke(ad, null) },
                openCallback = { openCallback.invoke(ad, null) },
                showToBottom = ad.showExtraPadding,
                loadCallback = callback
            )

            return true
        }

        return false
    }

    override fun showInterstitialAd(ad: AdModel, parentId: String?): Boolean {
        ad.adId?.let {
            // Returns false when the zone has no filled ad yet or the cached ad has expired.
            loadedAds[it]?.let { colonyAd ->
                if (!colonyAd.isExpired()) {
                    return colonyAd.show()
                }
            }
        }

        return false
    }

    override fun showRewardedAd(ad: AdModel, rewardCallback: (Boolean) -> Unit): Boolean {
        ad.adId?.let { id ->
            loadedAds[id]?.let { colonyAd ->
                if (!colonyAd.isExpired()) {
                    // The reward listener is installed just before showing so that this call's
                    // callback receives the result. RewardListener removes itself after the first
                    // reward.
                    AdColony.setRewardListener(
                        RewardListener(rewardCallback)
                    )

                    return colonyAd.show()
                } else {
                    // Reload
                    AdColony.requestInterstitial(id, interstitialListener)
                }
            }
        }

        // Reached when the model has no adId or the zone has no filled ad. It is also reached when
        // the ad had expired, in which case a new request was just issued.
        return false
    }
}
