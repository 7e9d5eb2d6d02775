/*
 * Picks ads from the configured models whose ids were passed in, and offers each one to the
 * providers in turn until one accepts. Banners go to a top or a secondary AdContainer, while
 * full-screen and rewarded placements go through provider calls. Provider show and click callbacks
 * update AdPrefs, and filterVisible applies that hide and skip state on every later lookup.
 * Containers come only from attachContainers, so loadAd can place nothing before it has run.
 */
package my.tourism.ads

import android.app.Activity
import android.view.ViewGroup
import android.widget.Toast
import my.tourism.ads.adapters.AdProviders
import my.tourism.app.analytics.AnalyticsEvents
import my.tourism.config.Action
import my.tourism.config.AdModel
import my.tourism.util.ToastHelper

class AdManager(private val activity: Activity, ids: Set<String>) {

    private var adPrefs = AdPrefs(activity)
    private val providers = AdProviders(activity, adPrefs)

    private var adModels = adPrefs.getAdsByIds(ids)
    private var primaryContainer: AdContainer? = null
    private var secondaryContainer: AdContainer? = null
    private var isShowing = false

    init {
        providers.forEach {
            it.openCallback = ::onAdShow
            it.clickCallback = ::onAdClick
        }

        providers.forEach {
            it.setAds(adModels)
        }
    }

    companion object {
        /**
         * Held in the companion object, so a click message outlives this manager and can be shown
         * by another instance's flushPendingMessage.
         */
        private var pendingMessage: String? = null
    }

    /**
     * Returns only the entries after exclude: for [A, B, C] with exclude B the result is [C]; a
     * null or absent exclude keeps the whole list.
     */
    private fun excludeAd(exclude: AdModel?, list: List<AdModel>): List<AdModel> {
        if (exclude == null) return list
        val index = list.indexOf(exclude)
        if (index == -1) return list
        return list.filterIndexed { i, _ -> i > index }
    }

    /**
     * Placement must equal one of the types exactly, and null placements are dropped. Each call
     * also goes through filterVisible, which updates the stored skip and hide state.
     */
    private fun filterAdsByType(vararg types: String): List<AdModel> =
        adPrefs.filterVisible(adModels.filter { it.placement?.let { p -> types.contains(p) } ?: false })

    private fun pickContainer(model: AdModel): AdContainer? =
        if (AdModel.PLACEMENT_BANNER_TOP.equals(model.placement, true)) primaryContainer else secondaryContainer

    private fun onAdClick(model: AdModel, message: String?) {
        // With false the toast is shown but the message stays pending, so the next loadAds shows
        // it once more and then clears it.
        pendingMessage = model.onClickMessage
        flushPendingMessage(false)
        adPrefs.clickCount++
        AnalyticsEvents.sendAdClick(model, message, adPrefs.fetchServerTime())
        adPrefs.recordClick(model)
    }

    private fun onAdShow(model: AdModel, message: String?) {
        AnalyticsEvents.sendAdShow(model, message)
        adPrefs.recordShow(model)
    }

    private fun reloadIfNeeded(model: AdModel) {
        if (isShowing) loadAd(model)
    }

    private fun clearContainers() {
        isShowing = false
        primaryContainer?.clear()
        secondaryContainer?.clear()
    }

    private fun tryShowIn(model: AdModel, container: AdContainer?): Boolean {
        container ?: return false
        // Try providers until one can show the banner.
        for (provider in providers) {
            // The reload callback starts after this model, so a later reload moves on to the next
            // ad instead of retrying this one.
            if (provider.showBanner(model.id, container) { reloadIfNeeded(model) }) {
                isShowing = true
                return true
            }
        }
        isShowing = false
        return false
    }

    private fun isAdAvailableFor(model: AdModel, value: String? = null): Boolean =
        // Ask providers if they can show the interstitial.
        providers.any { it.showInterstitial(model.id, value) }

    private fun tryShowWithCallback(model: AdModel, callback: (Boolean) -> Unit): Boolean =
        // Ask providers if they can show the rewarded ad.
        providers.any { it.showRewardedVideo(model.id, callback) }

    // ---------------- Public API ----------------

    fun attachContainers(primary: ViewGroup?, secondary: ViewGroup?) {
        // Containers are made once; later calls, which loadAds makes every time, keep the first
        // views.
        if (primaryContainer == null) primary?.let { primaryContainer = AdContainer(it) }
        if (secondaryContainer == null) secondary?.let { secondaryContainer = AdContainer(it) }
    }

    fun isAdLoadedFor(action: Action): Boolean {
        val actionName = action.adAction ?: return false
        return filterAdsByType(AdModel.PLACEMENT_ACTION_FULL_SCREEN)
            .any { isAdAvailableFor(it, actionName) }
    }

    fun loadAd(startAfter: AdModel? = null): Boolean {
        val list = excludeAd(
            startAfter,
            filterAdsByType(AdModel.PLACEMENT_BANNER_BOTTOM, AdModel.PLACEMENT_BANNER_TOP)
        )

        clearContainers()

        // The list is in descending priority; the first model a provider accepts wins, and only
        // one banner is placed per call.
        for (ad in list) {
            if (tryShowIn(ad, pickContainer(ad))) return true
        }
        return false
    }

    fun pause() {
        clearContainers()
        // resume only calls onResume, so banners cleared here come back only on the next loadAd.
        providers.forEach { it.release() }
    }

    fun resume() {
        providers.forEach { it.onResume() }
    }

    fun detach() {
        providers.forEach { it.onPause() }
    }

    fun hasAdForPlacement(placement: String?): Boolean =
        filterAdsByType(AdModel.PLACEMENT_FULL_SCREEN).any { isAdAvailableFor(it, placement) }

    fun showRewardedAd(): Boolean =
        filterAdsByType(AdModel.PLACEMENT_FINISH_FULL_SCREEN).any { isAdAvailableFor(it) }

    fun flushPendingMessage(showAll: Boolean) {
        pendingMessage?.let { msg ->
            ToastHelper.show(activity, msg, Toast.LENGTH_SHORT)
            if (showAll) pendingMessage = null
        }
    }

    fun showAdWithCallback(callback: (Boolean) -> Unit): Boolean =
        filterAdsByType(AdModel.PLACEMENT_REWARDED).any { tryShowWithCallback(it, callback) }

}
