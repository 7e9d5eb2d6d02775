/*
 * Connects the Yandex Mobile Ads SDK to AdManager. initSdk creates and starts loading one
 * interstitial and one rewarded ad for each configured block id, and stores each ad in a map keyed
 * by that id. The show methods look up the ad by model.adId and show it only if it has finished
 * loading. Before showing, they install one-shot callbacks in fields that the SDK listeners read.
 * initSdk must run before any interstitial or rewarded show, or the maps are empty and every such
 * call returns false.
 */
package my.tourism.ads.adapters

import android.app.Activity
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import my.tourism.ads.AdContainer
import my.tourism.ads.AdPrefs
import my.tourism.ads.banner.YandexBannerController
import my.tourism.config.AdModel

class YandexAdProvider(activity: Activity, adPrefs: AdPrefs) : AdManager(activity, adPrefs) {

    /**
     * A single shared no-op instance that each callback field holds when idle and is reset to
     * after it fires.
     */
    private object NoOpCallback : () -> Unit { override fun invoke() {} }

    /**
     * Filled only by initSdk; if a block id appears twice, the later ad replaces the earlier one
     * in the map.
     */
    private val interstitialById = HashMap<String, InterstitialAd>()
    private val rewardedById = HashMap<String, RewardedAd>()

    // Callbacks for the ad currently being shown; each one fires once and then replaces itself with a no-op.
    private var shownCallback: () -> Unit = NoOpCallback
    private var leftAppCallback: () -> Unit = NoOpCallback
    private var rewardCallback: () -> Unit = NoOpCallback

    /**
     * The listener captures its own ad so that a dismissal reloads that same instance. Load
     * failures are ignored, so a failed ad stays unloaded and showInterstitialAd returns false for
     * it.
     */
    private fun createInterstitialListener(ad: InterstitialAd) = object : InterstitialAdEventListener {
        override fun onLeftApplication() = leftAppCallback()
        override fun onAdShown() = shownCallback()
        override fun onAdFailedToLoad(adRequestError: AdRequestError) {}
        override fun onAdLoaded() {}
        // A shown ad is used up, so the block is loaded again for the next show.
        override fun onAdDismissed() = ad.loadAd(AdRequest.Builder().build())
        override fun onReturnedToApplication() {}
    }

    /**
     * Only onAdShown, onRewarded and onAdDismissed do any work; onRewarded is the only path to
     * rewardCallback.
     */
    private fun createRewardedListener(ad: RewardedAd) = object : RewardedAdEventListener {
        override fun onAdShown() = shownCallback()
        override fun onReturnedToApplication() {}
        override fun onAdFailedToLoad(adRequestError: AdRequestError) {}
        override fun onAdDismissed() = ad.loadAd(AdRequest.Builder().build())
        override fun onRewarded(reward: Reward) = rewardCallback()
        override fun onAdLoaded() {}
        override fun onLeftApplication() {}
    }

    /**
     * Returns false only when the model has no adId; click and open events are reported with null
     * info.
     */
    override fun showBannerAd(model: AdModel, container: AdContainer, onDismiss: (() -> Unit)?): Boolean {
        val adId = model.adId ?: return false
        container.show(YandexBannerController(adId), { clickCallback.invoke(model, null) }, { openCallback.invoke(model, null) }, model.showExtraPadding, onDismiss)
        return true
    }

    /**
     * Returns false when adId is null, no ad exists for that id, or the ad is not loaded yet, so
     * the caller can try another source.
     */
    override fun showInterstitialAd(model: AdModel, info: String?): Boolean {
        val adId = model.adId ?: return false
        val ad = interstitialById[adId] ?: return false
        if (!ad.isLoaded) return false
        // The callback resets itself before reporting, so a repeated onAdShown reports the open
        // only once.
        shownCallback = { shownCallback = NoOpCallback; openCallback.invoke(model, info) }
        leftAppCallback = { leftAppCallback = NoOpCallback; clickCallback.invoke(model, info) }
        // Clears any reward callback left over from an earlier rewarded show, so it cannot fire
        // during this interstitial.
        rewardCallback = NoOpCallback
        ad.show()
        return true
    }

    override fun showRewardedAd(model: AdModel, onReward: (success: Boolean) -> Unit): Boolean {
        val adId = model.adId ?: return false
        val ad = rewardedById[adId] ?: return false
        if (!ad.isLoaded) return false
        shownCallback = { shownCallback = NoOpCallback; openCallback.invoke(model, "rewarded") }
        leftAppCallback = { leftAppCallback = NoOpCallback; clickCallback.invoke(model, "rewarded") }
        // onReward is only ever called with true; if the SDK sends no reward event, it is never
        // called.
        rewardCallback = { rewardCallback = NoOpCallback; onReward.invoke(true) }
        ad.show()
        return true
    }

    override val adType get() = AdModel.SOURCE_YANDEX

    override fun release() {
        for (ad in interstitialById.values) {
        }
    }

    override fun initSdk() {
        // With no ads configured, consent is not set and both maps stay empty.
        if (!hasAnyAds()) return

        // Consent is passed to the SDK before any ad is created or loaded.
        MobileAds.setUserConsent(config.isConfidential)
        for (adId in interstitialAdIds) {
            val ad = InterstitialAd(activity)
            ad.setBlockId(adId)
            ad.setInterstitialAdEventListener(createInterstitialListener(ad))
            ad.loadAd(AdRequest.Builder().build())
            interstitialById[adId] = ad
        }
        for (adId in rewardedAdIds) {
            val ad = RewardedAd(activity)
            ad.setBlockId(adId)
            ad.setRewardedAdEventListener(createRewardedListener(ad))
            ad.loadAd(AdRequest.Builder().build())
            rewardedById[adId] = ad
        }
    }
}
