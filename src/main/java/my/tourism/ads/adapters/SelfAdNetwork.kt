/*
 * Shows the app's own ads, built from the AdModel with no SDK behind them. Interstitials open
 * SelfAdActivity and banners place a BannerAd in the container, and both report opens and clicks
 * through openCallback and clickCallback. Rewarded ads return false.
 */
package my.tourism.ads.adapters

import android.app.Activity
import my.tourism.ads.AdContainer
import my.tourism.ads.AdPrefs
import my.tourism.banner.BannerAd
import my.tourism.config.AdModel
import my.tourism.ui.base.SelfAdActivity

class SelfAdNetwork(activity: Activity, prefs: AdPrefs) : AdManager(activity, prefs) {
    override val adType get() = AdModel.SOURCE_SELF

    override fun release() {
        // do nothing
    }

    override fun initSdk() {
        // do nothing
    }

    override fun showRewardedAd(model: AdModel, onResult: (Boolean) -> Unit): Boolean {
        // do nothing
        return false
    }

    /**
     * Always returns true; the activity is started with the open and click callbacks bound to this
     * model and adId.
     */
    override fun showInterstitialAd(model: AdModel, adId: String?): Boolean {
        SelfAdActivity.start(activity, model, { openCallback(model, adId) }) { clickCallback(model, adId) }
        return true
    }

    override fun showBannerAd(model: AdModel, container: AdContainer, onClose: (() -> Unit)?): Boolean {
        container.show(BannerAd(model), { clickCallback(model, null) }, { openCallback(model, null) },
                model.showExtraPadding, onClose)
        return true
    }
}
