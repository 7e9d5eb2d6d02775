/*
 * Adapts Unity Ads. initSdk registers one listener that reports ad starts, while each rewarded
 * show adds its own UnityRewardListener that reports the finish result and then removes itself.
 * Both listeners defer their work through the Handler by 10 ms. Interstitial and rewarded shows go
 * ahead only when UnityAds reports the placement ready, and banners go to a UnityBannerAdapter in
 * the container. Placement ids are matched to AdModel entries by adId.
 */
package my.tourism.ads.adapters

import android.app.Activity
import android.os.Handler
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import my.tourism.ads.AdContainer
import my.tourism.ads.AdPrefs
import my.tourism.banner.unity.UnityBannerAdapter
import my.tourism.config.AdModel

class UnityNetwork(activity: Activity, prefs: AdPrefs) : AdManager(activity, prefs) {
    /**
     * The no-argument Handler binds to the looper of the thread that builds this instance, so the
     * posted callbacks run there.
     */
    private val handler = Handler()
    private val listener = object : IUnityAdsListener {
        override fun onUnityAdsReady(placementId: String?) {
            // do nothing
        }

        override fun onUnityAdsStart(placementId: String?) {
            // Starts of placements that match no configured model are ignored.
            val model = findPlacement(placementId)
            if (model != null) {
                handler.postDelayed({
                    openCallback(model, null)
                }, 10)
            }
        }

        override fun onUnityAdsFinish(placementId: String?, finishState: UnityAds.FinishState?) {
            // do nothing
        }

        override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
            // do nothing
        }
    }

    override val adType get() = AdModel.SOURCE_UNITY

    override fun release() {
        // do nothing
    }

    /**
     * Searches the banner, then the interstitial, then the rewarded models and returns the first
     * whose adId equals the id, so an id shared across types resolves to the banner model; a null
     * id gives null.
     */
    private fun findPlacement(placementId: String?): AdModel? {
        if (placementId != null) {
            for (model in bannerAds) {
                if (model.adId == placementId) {
                    return model
                }
            }
            for (model in interstitialAds) {
                if (model.adId == placementId) {
                    return model
                }
            }
            for (model in rewardedAds) {
                if (model.adId == placementId) {
                    return model
                }
            }
        }
        return null
    }

    override fun initSdk() {
        val gameId = config.getAdConfig().unityAppId
        if (gameId != null) {
            if (!hasAnyAds()) {
                return
            }

            // Skips initialization when UnityAds reports that the device is unsupported.
            if (!UnityAds.isSupported()) {
                return
            }
            UnityAds.initialize(activity, gameId, listener, false)
        }
    }

    override fun showRewardedAd(model: AdModel, onResult: (Boolean) -> Unit): Boolean {
        val adId = model.adId
        if (adId != null && UnityAds.isReady(adId)) {
            // A new listener is added for each show; it stays registered until a finish for this
            // placement arrives.
            UnityAds.addListener(UnityRewardListener(adId, onResult))
            UnityAds.show(activity, adId)
            return true
        }
        return false
    }

    override fun showInterstitialAd(model: AdModel, adId: String?): Boolean {
        // Shows by the model's adId; the adId argument is not used here.
        val placementId = model.adId
        if (placementId != null && UnityAds.isReady(placementId)) {
            UnityAds.show(activity, placementId)
            return true
        }
        return false
    }

    override fun showBannerAd(model: AdModel, container: AdContainer, onClose: (() -> Unit)?): Boolean {
        val placementId = model.adId
        // Returns false without touching the container when the model has no placement id.
        if (placementId != null) {
            container.show(
                UnityBannerAdapter(activity, placementId),
                { clickCallback(model, null) },
                { openCallback(model, null) },
                model.showExtraPadding,
                onClose)
            return true
        }

        return false
    }

    /**
     * Reports the result of a single rewarded placement and ignores finishes whose placement id
     * differs from its own.
     */
    inner class UnityRewardListener(private val placementId: String,
                                    private val onResult: (Boolean) -> Unit) : IUnityAdsListener {
        override fun onUnityAdsReady(placementId: String?) {
            // do nothing
        }

        override fun onUnityAdsStart(placementId: String?) {
            // do nothing
        }

        override fun onUnityAdsFinish(placementId: String?, finishState: UnityAds.FinishState?) {
            handler.postDelayed(FinishRunnable(finishState, placementId), 10)
        }

        override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
            // do nothing
        }

        /**
         * Only FinishState.COMPLETED counts as finished, so SKIPPED, ERROR or a null state report
         * false. A finish for another placement, say "banner" while this waits for "video",
         * reports nothing and leaves the listener registered.
         */
        private inner class FinishRunnable(private val finishState: UnityAds.FinishState?,
                                           private val placementId: String?) : Runnable {
            override fun run() {
                val finished = finishState == UnityAds.FinishState.COMPLETED
                if (placementId == this@UnityRewardListener.placementId) {
                    onResult(finished)
                    UnityAds.removeListener(this@UnityRewardListener)
                }
            }
        }
    }
}
