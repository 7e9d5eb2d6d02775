/*
 * Adapts the Appodeal SDK to the AdManager contract. initSdk configures the SDK and initializes it
 * only for the ad types the config enables. Each show method first checks that an ad is loaded.
 * Before each show, fresh interstitial or rewarded callbacks are installed through Appodeal's
 * setters, and these route opens and clicks to openCallback and clickCallback for the given model.
 * Banner events pass through a single forwarder in the companion object, shared by every instance,
 * which hands them to the newest registered listener. The banner view id, the callbacks and the
 * disabled networks are set up only in initSdk, before Appodeal.initialize.
 */
package my.tourism.ads.adapters

import android.Manifest
import android.app.Activity
import com.appodeal.ads.Appodeal
import com.appodeal.ads.BannerCallbacks
import com.appodeal.ads.InterstitialCallbacks
import com.appodeal.ads.RewardedVideoCallbacks
import com.appodeal.ads.utils.Log
import my.tourism.ads.AdContainer
import my.tourism.ads.AdPrefs
import my.tourism.ads.appodeal.AppodealBanner
import my.tourism.config.AdModel
import my.tourism.util.PermissionManager
import unnamed.EventReporter

class AppodealNetwork(activity: Activity, prefs: AdPrefs) : AdManager(activity, prefs) {
    companion object {
        /**
         * Shared by every AppodealNetwork instance and used as a stack: only the last entry
         * receives events, so removing the top listener hands events back to the one added before
         * it.
         */
        private val bannerListeners = ArrayList<BannerCallbacks>()
        // Forwards Appodeal banner events to the most recently added listener
        private val bannerForwarder = object : BannerCallbacks {
            override fun onBannerLoaded(height: Int, isPrecache: Boolean) {
                // With no listener registered the event is dropped, not queued.
                if (bannerListeners.isNotEmpty()) {
                    bannerListeners.last().onBannerLoaded(height, isPrecache)
                }
            }

            // Show failures are not forwarded, so listeners never see them.
            override fun onBannerShowFailed() {
                // do nothing
            }

            override fun onBannerClicked() {
                if (bannerListeners.isNotEmpty()) {
                    bannerListeners.last().onBannerClicked()
                }
            }

            override fun onBannerFailedToLoad() {
                if (bannerListeners.isNotEmpty()) {
                    bannerListeners.last().onBannerFailedToLoad()
                }
            }

            override fun onBannerShown() {
                if (bannerListeners.isNotEmpty()) {
                    bannerListeners.last().onBannerShown()
                }
            }

            override fun onBannerExpired() {
                if (bannerListeners.isNotEmpty()) {
                    bannerListeners.last().onBannerExpired()
                }
            }
        }

        fun addBannerListener(callbacks: BannerCallbacks) {
            bannerListeners.add(callbacks)
        }

        /**
         * ArrayList.remove drops only the first equal entry, so if the same callbacks were added
         * twice, one copy stays and can still receive events.
         */
        fun removeBannerListener(callbacks: BannerCallbacks) {
            bannerListeners.remove(callbacks)
        }
    }

    override val adType get() = AdModel.SOURCE_APPODEAL

    override fun release() {
        // do nothing
    }

    /**
     * Calls Appodeal.disableNetwork once for each name in the set, with the same flag value each
     * time; an empty set makes no calls.
     */
    private fun disableNetworks(networks: HashSet<String>, adTypes: Int) {
        for (network in networks) {
            Appodeal.disableNetwork(activity, network, adTypes)
        }
    }

    /**
     * Appodeal's storage and location permission checks are turned off only when PermissionManager
     * reports that the app lacks those permissions.
     */
    private fun disablePermissionChecks() {
        if (!PermissionManager.hasPermissions(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Appodeal.disableWriteExternalStoragePermissionCheck()
        }
        if (!PermissionManager.hasPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Appodeal.disableLocationPermissionCheck()
        }
    }

    /**
     * Recomputed on every read from the current has*Ads checks, so it reflects the config at the
     * moment initSdk passes it to Appodeal.initialize.
     */
    private val adTypes get() = toAdTypeFlags(hasBannerAds(), hasInterstitialAds(),
            hasRewardedAds())

    /**
     * Adds the Appodeal constant for each selected type to a sum that starts at 0; for example
     * (true, false, true) gives Appodeal.BANNER + Appodeal.REWARDED_VIDEO, all false gives 0, and
     * a single true gives exactly that type's constant.
     */
    private fun toAdTypeFlags(hasBanner: Boolean, hasInterstitial: Boolean, hasRewarded: Boolean): Int {
        var adTypes = 0
        if (hasBanner) {
            adTypes += Appodeal.BANNER
        }
        if (hasInterstitial) {
            adTypes += Appodeal.INTERSTITIAL
        }
        if (hasRewarded) {
            adTypes += Appodeal.REWARDED_VIDEO
        }
        return adTypes
    }

    /**
     * Returns without touching the SDK when no Appodeal app id is configured or no ad type is
     * enabled, so Appodeal is never initialized in those cases.
     */
    override fun initSdk() {
        val appKey = config.getAdConfig().appodealAppId
        if (appKey != null) {
            if (!hasAnyAds()) {
                return
            }

            // The banner view id, the mute setting, the banner forwarder and the log level are all
            // set before Appodeal.initialize is called below.
            Appodeal.setBannerViewId(cloud.money.server.mining.R.id.appodealBannerView)
            Appodeal.muteVideosIfCallsMuted(true)
            Appodeal.setBannerCallbacks(bannerForwarder)
            Appodeal.setLogLevel(Log.LogLevel.none)

            disablePermissionChecks()
            // Each network set is disabled only for its own ad type, so a network disabled for banners
            // stays enabled for interstitials.
            disableNetworks(bannerDisabledNetworks, toAdTypeFlags(true, false, false))
            disableNetworks(interstitialDisabledNetworks, toAdTypeFlags(false, true, false))
            disableNetworks(rewardedDisabledNetworks, toAdTypeFlags(false, false, true))
            Appodeal.initialize(activity, appKey, adTypes, config.isConfidential)
        }
    }

    /**
     * Binds fresh rewarded callbacks for this show and resets the interstitial callbacks with a
     * null ad id; returns whatever Appodeal.show reports, or false when no rewarded video is
     * loaded.
     */
    override fun showRewardedAd(model: AdModel, onResult: (Boolean) -> Unit): Boolean {
        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
            bindRewardedVideoCallbacks(model, onResult)
            bindInterstitialCallbacks(model, null)
            return Appodeal.show(activity, Appodeal.REWARDED_VIDEO)
        }
        return false
    }

    /**
     * Unlike the rewarded path, returns true as soon as an interstitial is loaded, without using
     * the result of Appodeal.show.
     */
    override fun showInterstitialAd(model: AdModel, adId: String?): Boolean {
        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            bindInterstitialCallbacks(model, adId)
            Appodeal.show(activity, Appodeal.INTERSTITIAL)
            return true
        }
        return false
    }

    /**
     * Always returns true; the AppodealBanner view goes to the container, with clicks and opens
     * reported for the model with a null ad id.
     */
    override fun showBannerAd(model: AdModel, container: AdContainer, onClose: (() -> Unit)?): Boolean {
        container.show(AppodealBanner(activity),
                { clickCallback(model, null) },
                { openCallback(model, null) },
                model.showExtraPadding,
                onClose)
        return true
    }

    private fun bindRewardedVideoCallbacks(model: AdModel, onResult: (Boolean) -> Unit) {
        val callback = object : RewardedVideoCallbacks {
            // Set after the first result so that onResult runs at most once per show. Finishing
            // and then closing unfinished reports only true, and so does clicking and then closing
            // unfinished.
            private var resultSent: Boolean = false

            override fun onRewardedVideoLoaded(isPrecache: Boolean) {
                // do nothing
            }

            override fun onRewardedVideoShown() {
                openCallback(model, null)
            }

            override fun onRewardedVideoShowFailed() {
                // do nothing
            }

            // A completed video is reported as a click and also sent as a successful result.
            override fun onRewardedVideoFinished(amount: Double, name: String?) {
                clickCallback(model, null)
                result(true)
            }

            override fun onRewardedVideoFailedToLoad() {
                // do nothing
            }

            override fun onRewardedVideoClicked() {
                result(true)
            }

            // Closing sends the finished flag only if no earlier event already sent a result, but
            // the event name is logged on every close.
            override fun onRewardedVideoClosed(finished: Boolean) {
                result(finished)
                EventReporter.logEvent("REWARDED_VIDEO_${if (finished) "FINISHED" else "NOT_FINISHED"}")
            }

            override fun onRewardedVideoExpired() {
                // do nothing
            }

            private fun result(finished: Boolean) {
                if (!resultSent) {
                    resultSent = true
                    onResult(finished)
                }
            }
        }
        // A new callback object is built for each show, so resultSent starts false every time.
        Appodeal.setRewardedVideoCallbacks(callback)
    }

    private fun bindInterstitialCallbacks(model: AdModel, adId: String?) {
        val callback = object : InterstitialCallbacks {
            override fun onInterstitialLoaded(isPrecache: Boolean) {
                // do nothing
            }

            override fun onInterstitialShown() {
                openCallback(model, adId)
            }

            override fun onInterstitialShowFailed() {
                // do nothing
            }

            override fun onInterstitialClicked() {
                clickCallback(model, adId)
            }

            override fun onInterstitialClosed() {
                // do nothing
            }

            override fun onInterstitialExpired() {
                // do nothing
            }

            override fun onInterstitialFailedToLoad() {
                // do nothing
            }
        }

        Appodeal.setInterstitialCallbacks(callback)
    }
}
