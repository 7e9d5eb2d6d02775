/*
 * Offers only rewarded ads, backed by a SurveyHost. A survey is loaded when the activity pauses,
 * and showRewardedAd shows it if one is available, passing its result straight to the caller.
 * Banner and interstitial requests always return false, initSdk does nothing, and release frees
 * the host and clears its listeners.
 */
package my.tourism.ads.adapters

import android.app.Activity
import my.tourism.ads.AdContainer
import my.tourism.ads.AdPrefs
import my.tourism.survey.SurveyHost
import my.tourism.config.AdModel

class ProviderAdNetwork(activity: Activity, prefs: AdPrefs) : AdManager(activity, prefs) {
    private val provider = SurveyHost()

    override val adType get() = AdModel.SOURCE_POLLFISH

    override fun release() {
        provider.release()
        provider.resetListeners()
    }

    /**
     * Loading is tied to pause and happens only when a survey app id is configured and rewarded
     * ads are enabled.
     */
    override fun onPause() {
        super.onPause()

        val key = config.getAdConfig().pollfishAppId
        if (key != null && hasRewardedAds()) {
            provider.loadSurveyOnce(activity, key, null)
        }
    }

    override fun showBannerAd(model: AdModel, container: AdContainer, onClose: (() -> Unit)?): Boolean {
        // do nothing
        return false
    }

    override fun showInterstitialAd(model: AdModel, adId: String?): Boolean {
        // do nothing
        return false
    }

    /**
     * The result callback is set before showSurvey so that the outcome reaches this caller;
     * returns false without showing anything when no survey is available.
     */
    override fun showRewardedAd(model: AdModel, onResult: (Boolean) -> Unit): Boolean {
        if (provider.isSurveyAvailable()) {
            provider.setOnSurveyResult(onResult)
            provider.showSurvey()
            return true
        }
        return false
    }

    override fun initSdk() {
        // do nothing
    }
}
