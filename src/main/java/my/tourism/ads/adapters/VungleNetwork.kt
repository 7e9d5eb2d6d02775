/*
 * Adapts Vungle. initSdk starts the SDK with minimum free-space settings and, on success, preloads
 * every interstitial and rewarded placement. The show methods play a placement only when Vungle is
 * initialized and can play it, and they return that readiness. Each play callback reloads the
 * placement after the ad ends or fails. Opens and clicks go to openCallback and clickCallback with
 * a null ad id, and banners are handed to a VungleBannerAdapter rather than preloaded.
 */
package my.tourism.ads.adapters

import android.app.Activity
import com.vungle.warren.AdConfig
import com.vungle.warren.InitCallback
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleSettings
import com.vungle.warren.error.VungleException
import my.tourism.ads.AdContainer
import my.tourism.ads.AdPrefs
import my.tourism.banner.vungle.VungleBannerAdapter
import my.tourism.config.AdModel

class VungleNetwork(activity: Activity, prefs: AdPrefs) : AdManager(activity, prefs) {
    override val adType get() = AdModel.SOURCE_VUNGLE

    override fun release() {
        // do nothing
    }

    override fun initSdk() {
        val appId = config.getAdConfig().vungleAppId
        if (appId != null) {
            if (!hasAnyAds()) {
                return
            }

            // Init requires 50 MiB plus 1 MiB of free space, which is 52,428,800 + 1,048,576 =
            // 53,477,376 bytes, and each ad requires 52,428,800 bytes; the L suffix carries the
            // products in Long arithmetic.
            val settings = VungleSettings.Builder()
                    .setMinimumSpaceForInit(50 * 1024 * 1024L + 1024 * 1024)
                    .setMinimumSpaceForAd(50 * 1024 * 1024L)
                    .build()

            // Uses the application context. Placements are preloaded only from onSuccess, so an
            // init error leaves nothing loaded and is not retried here.
            Vungle.init(appId, activity.applicationContext, object : InitCallback {
                override fun onSuccess() {
                    loadAllPlacements()
                }

                override fun onError(exception: VungleException?) {
                    // do nothing
                }

                override fun onAutoCacheAdAvailable(placementId: String?) {
                    // do nothing
                }
            }, settings)
        }
    }

    /**
     * Interstitial placements are loaded before rewarded ones; models with a null adId are
     * skipped, and banners are not loaded here.
     */
    private fun loadAllPlacements() {
        val ads = ArrayList(interstitialAds).apply { addAll(rewardedAds) }
        for (placementId in ads) {
            val id = placementId.adId
            if (id != null) {
                loadPlacement(id)
            }
        }
    }

    private fun loadPlacement(placementId: String?) {
        if (placementId != null) {
            Vungle.loadAd(placementId, VungleLoadCallback())
        }
    }

    /**
     * Returns false, with no play started, when Vungle is not initialized, the model has no adId,
     * or canPlayAd says no.
     */
    override fun showRewardedAd(model: AdModel, onResult: (Boolean) -> Unit): Boolean {
        var ready = false
        if (Vungle.isInitialized()) {
            val placement = model.adId
            if (placement != null) {
                ready = Vungle.canPlayAd(placement)
                if (ready) {
                    Vungle.playAd(placement, AdConfig(), object : PlayAdCallback {
                        override fun onAdStart(placementId: String?) {
                            openCallback(model, null)
                        }

                        override fun onAdEnd(placementId: String?) {
                            // do nothing
                        }

                        override fun onError(placementId: String?, exception: VungleException?) {
                            // Reports the failed play and reloads so the placement can be shown again.
                            onResult(false)
                            loadPlacement(placement)
                        }

                        // The caller gets completed or isCta, so both watching to the end and
                        // tapping the call to action without finishing count as success; a tap is
                        // also reported as a click.
                        override fun onAdEnd(placementId: String?, completed: Boolean, isCta: Boolean) {
                            if (isCta) {
                                clickCallback(model, null)
                            }
                            onResult(completed || isCta)
                            loadPlacement(placement)
                        }

                        override fun onAdClick(placementId: String?) {
                            // do nothing
                        }

                        override fun onAdViewed(placementId: String?) {
                            // do nothing
                        }

                        override fun onAdLeftApplication(placementId: String?) {
                            // do nothing
                        }

                        override fun onAdRewarded(placementId: String?) {
                            // do nothing
                        }
                    })
                }
            }
        }
        return ready
    }

    /**
     * Follows showRewardedAd but has no result callback; the adId argument is not passed on, so
     * opens and clicks are reported with a null id.
     */
    override fun showInterstitialAd(model: AdModel, adId: String?): Boolean {
        var ready = false
        if (Vungle.isInitialized()) {
            val placement = model.adId
            if (placement != null) {
                ready =
                    Vungle.canPlayAd(placement)
                if (ready) {
                    Vungle.playAd(placement, AdConfig(), object : PlayAdCallback {
                        override fun onAdStart(placementId: String?) {
                            openCallback(model, null)
                        }

                        override fun onAdEnd(placementId: String?) {
                            // do nothing
                        }

                        // After an error or a finished play the placement is reloaded for the next show.
                        override fun onError(placementId: String?, exception: VungleException?) {
                            loadPlacement(placement)
                        }

                        override fun onAdEnd(placementId: String?, completed: Boolean, isCta: Boolean) {
                            if (isCta) {
                                clickCallback(model, null)
                            }
                            loadPlacement(placement)
                        }

                        override fun onAdClick(placementId: String?) {
                            // do nothing
                        }

                        override fun onAdViewed(placementId: String?) {
                            // do nothing
                        }

                        override fun onAdLeftApplication(placementId: String?) {
                            // do nothing
                        }

                        override fun onAdRewarded(placementId: String?) {
                            // do nothing
                        }
                    })
                }
            }
        }
        return ready
    }

    /**
     * Returns true after handing a VungleBannerAdapter to the container, or false without any call
     * when the model lacks an adId.
     */
    override fun showBannerAd(model: AdModel, container: AdContainer, onClose: (() -> Unit)?): Boolean {
        val placementId = model.adId
        if (placementId != null) {
            container.show(
                VungleBannerAdapter(placementId),
                { clickCallback(model, null) },
                { openCallback(model, null) },
                model.showExtraPadding,
                onClose)
            return true
        }
        return false
    }

    /**
     * Load outcomes are ignored; reloads happen only from the play callbacks in the show methods.
     */
    class VungleLoadCallback : LoadAdCallback {
        override fun onAdLoad(placementId: String?) {
           // do nothing
        }

        override fun onError(placementId: String?, exception: VungleException?) {
          // do nothing
        }
    }
}
