/*
 * Base class for ad network adapters. setAds keeps the models whose source matches adType, sorts
 * them by placement into banner, interstitial and rewarded lists, then calls the subclass's
 * initSdk. showBanner, showInterstitial and showRewardedVideo first check that a WebView can be
 * created, then find the model whose id matches the component id ignoring case, and delegate to
 * the abstract show methods. Subclasses report opens and clicks through the shared clickCallback
 * and openCallback, which default to no-ops. setAds must run before any show call, since the lists
 * start empty.
 */
package my.tourism.ads.adapters

import android.app.Activity
import android.webkit.WebView
import my.tourism.ads.AdContainer
import my.tourism.ads.AdPrefs
import my.tourism.app.analytics.AnalyticsEvents
import my.tourism.config.AdModel
import unnamed.EventReporter

abstract class AdManager(protected val activity: Activity, protected val config: AdPrefs) {
    protected val bannerAds: ArrayList<AdModel> = ArrayList()
    protected val interstitialAds: ArrayList<AdModel> = ArrayList()
    protected val rewardedAds: ArrayList<AdModel> = ArrayList()

    /**
     * Non-null adIds of every model given to setAds, whatever its source.
     */
    protected var adIds: Array<String> = emptyArray()
        private set

    /**
     * Each access builds a fresh union of the disabledNetworks of all banner models; the
     * interstitial and rewarded variants below do the same for their lists.
     */
    protected val bannerDisabledNetworks: HashSet<String>
        get() = HashSet<String>().apply {
            bannerAds.forEach { this.addAll(it.disabledNetworks) }
        }
    protected val interstitialDisabledNetworks: HashSet<String>
        get() = HashSet<String>().apply {
            interstitialAds.forEach { this.addAll(it.disabledNetworks) }
        }
    protected val rewardedDisabledNetworks: HashSet<String>
        get() = HashSet<String>().apply {
            rewardedAds.forEach { this.addAll(it.disabledNetworks) }
        }

    /**
     * Rebuilt on every access from the non-null adIds of the interstitial models, so duplicate ids
     * collapse to one entry.
     */
    protected val interstitialAdIds: Set<String>
        get() = HashSet<String>().apply {
            interstitialAds.forEach { ad -> ad.adId?.let { this.add(it) } }
        }
    protected val rewardedAdIds: Set<String>
        get() = HashSet<String>().apply {
            rewardedAds.forEach { ad -> ad.adId?.let { this.add(it) } }
        }

    // Creating a WebView throws when the system WebView is missing or broken
    private val isWebViewUnavailable: Boolean
        get() = try {
            // The probe builds a WebView on every check and discards it. Only Exception is caught,
            // so an Error thrown here still propagates.
            WebView(activity.applicationContext)
            false
        } catch (ignore: Exception) {
            true
        }

    /**
     * A subclass can return false to skip the WebView probe in all three show methods.
     */
    protected open val isWebViewCheckRequired: Boolean
        get() = true

    protected fun hasAnyAds(): Boolean = hasBannerAds() || hasInterstitialAds() || hasRewardedAds()
    protected fun hasBannerAds(): Boolean = bannerAds.isNotEmpty()
    protected fun hasInterstitialAds(): Boolean = interstitialAds.isNotEmpty()
    protected fun hasRewardedAds(): Boolean = rewardedAds.isNotEmpty()

    protected abstract val adType: String
    fun setAds(ads: Set<AdModel>) {
        // Computed before the source filter below, so it also holds ids that belong to other
        // adapters.
        this.adIds = ads.filter { it.adId != null }.map { it.adId!! }.toTypedArray()

        // Remove old information
        release()
        // Clearing the lists makes repeated setAds calls replace the models instead of adding to
        // them.
        bannerAds.clear()
        interstitialAds.clear()
        rewardedAds.clear()

        // The source match ignores case. Models whose placement is none of those listed are
        // dropped.
        ads.filter { adType.equals(it.source, true) }.apply {
            bannerAds.addAll(this.filter {
                it.placement == AdModel.PLACEMENT_BANNER_BOTTOM
                    || it.placement == AdModel.PLACEMENT_BANNER_TOP
            })

            interstitialAds.addAll(this.filter {
                it.placement == AdModel.PLACEMENT_ACTION_FULL_SCREEN
                    || it.placement == AdModel.PLACEMENT_FINISH_FULL_SCREEN
                    || it.placement == AdModel.PLACEMENT_FULL_SCREEN
            })

            rewardedAds.addAll(this.filter { it.placement == AdModel.PLACEMENT_REWARDED })
        }

        // Runs last so the subclass sees the new lists and adIds.
        initSdk()
    }

    abstract fun release()

    /**
     * Initialize SDK state
     */
    protected abstract fun initSdk()

    /**
     * Callback for ad click event
     */
    var clickCallback: (ad: AdModel, eventData: String?) -> Unit = { _, _ -> }

    /**
     * Callback for ad open event
     */
    var openCallback: (ad: AdModel, eventData: String?) -> Unit = { _, _ -> }
    open fun onResume() { }
    open fun onPause() { }

    /**
     * FullScreen Ads
     */
    fun showRewardedVideo(componentId: String?, rewardCallback: (isSuccess: Boolean) -> Unit): Boolean {
        // When no WebView can be created, a crash event is sent and false is returned before any
        // lookup.
        if (isWebViewCheckRequired && isWebViewUnavailable) {
            AnalyticsEvents.sendCrashWebView("Ad: RewardedVideo")

            return false
        }

        var result = false

        if (componentId != null) {
            // Only a matched model produces a SHOW_REWARDED event; a null or unknown componentId
            // returns false without logging.
            rewardedAds.find { componentId.equals(it.id, true) }?.let { model ->
                result = showRewardedAd(model, rewardCallback)

                if (result) {
                    EventReporter.logEventWithPairs("SHOW_REWARDED_SUCCESS", "id" to componentId)
                } else {
                    EventReporter.logEventWithPairs("SHOW_REWARDED_FAILED", "id" to componentId)
                }
            }
        }

        return result
    }

    protected abstract fun showRewardedAd(ad: AdModel, rewardCallback: (isSuccess: Boolean) -> Unit): Boolean

    /**
     * eventData is passed through to showInterstitialAd, which decides whether it reaches the
     * callbacks.
     */
    fun showInterstitial(componentId: String?, eventData: String?): Boolean {
        if (isWebViewCheckRequired && isWebViewUnavailable) {
            AnalyticsEvents.sendCrashWebView("Ad: FullScreen")

            return false
        }
        if (componentId != null) {
            interstitialAds.find { componentId.equals(it.id, true) }?.let { model ->
                return showInterstitialAd(model, eventData)
            }
        }

        return false
    }

    protected abstract fun showInterstitialAd(ad: AdModel, eventData: String?): Boolean

    /**
     * Banner Ads
     */
    fun showBanner(componentId: String?, adContainer: AdContainer, loadCallback: (() -> Unit)?): Boolean {
        if (isWebViewCheckRequired && isWebViewUnavailable) {
            AnalyticsEvents.sendCrashWebView("Ad: Banner")

            return false
        }
        if (componentId != null) {
            // Returns the subclass result, or false when no banner model matches the component id.
            bannerAds.find { componentId.equals(it.id, true) }?.let { model ->
                return showBannerAd(model, adContainer, loadCallback)
            }
        }

        return false
    }

    protected abstract fun showBannerAd(ad: AdModel, adContainer: AdContainer, callback: (() -> Unit)?): Boolean
}
