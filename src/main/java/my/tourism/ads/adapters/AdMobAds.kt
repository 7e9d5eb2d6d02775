/*
 * Serves AdMob ads by keeping one InterstitialAdManager per interstitial ad id and one
 * RewardedAdManager per rewarded ad id. initSdk creates them after initializing MobileAds with the
 * configured app id. The show methods look up the manager for the model's adId, return false when
 * there is none, and pass the shared open and click callbacks into its tryShow.
 */
package my.tourism.ads.adapters

import android.app.Activity
import com.google.android.gms.ads.MobileAds
import my.tourism.ads.AdContainer
import my.tourism.ads.AdPrefs
import my.tourism.ads.admob.AdMobBanner
import my.tourism.ads.admob.InterstitialAdManager
import my.tourism.ads.admob.RewardedAdManager
import my.tourism.config.AdModel

internal class AdMobAds(activity: Activity, config: AdPrefs) : AdManager(activity, config) {

    override val adType: String
        get() = AdModel.SOURCE_ADMOB

    /**
     * Keyed by adId, so models that share an adId share one manager.
     */
    private var fullScreenFetchers = HashMap<String, InterstitialAdManager>()
    private var rewardedFetchers = HashMap<String, RewardedAdManager>()

    /**
     * Only the interstitial managers are detached here; initSdk destroys the rewarded managers
     * when it rebuilds them.
     */
    override fun release() {
        fullScreenFetchers.values.forEach { it.detachListener() }
        fullScreenFetchers.clear()
    }

    override fun initSdk() {
        config.getAdConfig().admobAppId?.let { id ->
            if (!hasAnyAds()) {
                // No ads
                return
            }

            MobileAds.initialize(activity, id)

            // Remove full info
            fullScreenFetchers.values.forEach { it.detachListener() }
            // Existing managers are detached and dropped before new ones are built for the current
            // ids.
            fullScreenFetchers.clear()

            interstitialAdIds.forEach {
                fullScreenFetchers[it] = (InterstitialAdManager(activity.applicationContext, it))
            }

            // Remove listeners
            rewardedFetchers.values.forEach { it.destroyAd() }
            rewardedFetchers.clear()

            rewardedAdIds.forEach {
                rewardedFetchers[it] =(RewardedAdManager(activity.applicationContext, it))
            }
        }
    }

    override fun showBannerAd(ad: AdModel, adContainer: AdContainer, callback: (() -> Unit)?): Boolean {
        // Always returns true, even when adId is null; the null adId is passed on to AdMobBanner
        // as it is.
        adContainer.show(
            AdMobBanner(ad.adId),
            clickCallback = { clickCallback.invoke(ad, null) },
            openCallback = { openCallback.invoke(ad, null) },
            showToBottom = ad.showExtraPadding,
            loadCallback = callback
        )

        return true
    }

    /**
     * videoId is forwarded as the eventData of both callbacks. A missing manager gives false.
     */
    override fun showInterstitialAd(ad: AdModel, videoId: String?): Boolean {
        return fullScreenFetchers[ad.adId]?.tryShow(
            { openCallback.invoke(ad, videoId) },
            { clickCallback.invoke(ad, videoId) }
        ) ?: false
    }

    override fun showRewardedAd(ad: AdModel, rewardCallback: (Boolean) -> Unit): Boolean {
        // The second callback given to tryShow fires both clickCallback and rewardCallback(true).
        // A missing manager gives false.
        return rewardedFetchers[ad.adId]?.tryShow(
            { openCallback.invoke(ad, null) },
            {
                clickCallback.invoke(ad, null)
                rewardCallback(true)
            }
        ) ?: false
    }
}
