/*
 * Forwards lifecycle calls and ad queries to one AdManager created with the facade, turning any
 * null result into false.
 */
package my.tourism.ads

import android.app.Activity
import android.view.ViewGroup
import my.tourism.config.Action

class AdFacade(private val activity: Activity, private val ids: Set<String>) {

    private var manager: AdManager? = AdManager(activity, ids)

    fun pause() {
        manager?.pause()
    }

    fun showRewardedAd() {
        manager?.showRewardedAd()
    }

    fun isAdLoaded(action: Action): Boolean = manager?.isAdLoadedFor(action) == true

    fun resume() {
        manager?.resume()
    }

    /**
     * Order matters: providers are paused, containers attached (only the first time), banners
     * reloaded, then any stored click message is shown and cleared.
     */
    fun loadAds(topContainer: ViewGroup?, bottomContainer: ViewGroup?) {
        manager?.detach()
        manager?.attachContainers(topContainer, bottomContainer)
        manager?.loadAd()
        manager?.flushPendingMessage(true)
    }

    fun hasAdForPlacement(placement: String?): Boolean =
        placement != null && manager?.hasAdForPlacement(placement) == true

    fun showAd(callback: (Boolean) -> Unit): Boolean = manager?.showAdWithCallback(callback) == true
}
