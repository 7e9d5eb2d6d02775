/*
 * Shows a 320x50 Yandex banner inside a container the caller passes in, and later detaches it.
 * showAd builds a BannerAdView with a BannerListener, adds the view to the container at full width
 * and then starts the load. The listener shows the container after a load, calls the fallback when
 * a load fails, and on a click that leaves the app calls onClick and hides the container. Each
 * showAd call creates a BooleanRef that only its own listener shares, so that banner's fallback
 * runs at most once.
 */
package my.tourism.ads.banner

import android.view.View
import android.view.ViewGroup
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import my.tourism.ads.AdRenderer
import kotlin.jvm.internal.Ref

class YandexBannerController(private val blockId: String) : AdRenderer {
    class BannerListener(
        val onClick: () -> Unit,
        private val parent: ViewGroup,
        private val fallBackCalled: Ref.BooleanRef,
        private val onFallback: (() -> Unit)?,
        private val onLoaded: (() -> Unit)?
    ) : BannerAdEventListener {
        override fun onAdLoaded() {
            onLoaded?.invoke()
            // The container is made visible only here, after a successful load; showAd never
            // changes its visibility.
            parent.visibility = View.VISIBLE
        }

        override fun onAdFailedToLoad(error: AdRequestError) {
            // The fallback runs at most once per banner
            if (!fallBackCalled.element) {
                fallBackCalled.element = true
                onFallback?.invoke()
            }
        }

        override fun onLeftApplication() {
            // A click that leaves the app is reported and hides the banner.
            onClick()
            parent.visibility = View.GONE
        }

        override fun onReturnedToApplication() {}

    }

    override fun showAd(
        parent: ViewGroup,
        onClick: () -> Unit,
        onLoaded: (() -> Unit)?,
        onFallback: (() -> Unit)?
    ) {
        // A fresh flag for each call, so every banner has its own once-only fallback and an
        // earlier banner's failure cannot block a later banner's fallback.
        val fallbackCalled = Ref.BooleanRef()
        fallbackCalled.element = false
        val bannerView = BannerAdView(parent.context)
            .apply {
                setBlockId(this@YandexBannerController.blockId)
                setAdSize(AdSize.BANNER_320x50)
                setBannerAdEventListener(
                    BannerListener(
                    onClick,
                    parent,
                    fallbackCalled,
                    onFallback,
                    onLoaded
                )
                )
            }
        // The view goes into the container before loadAd, so the listener's visibility changes
        // affect a container that already holds the banner.
        parent.addView(
            bannerView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        bannerView.loadAd(AdRequest.Builder().build())
    }


    override fun removeAd(parent: ViewGroup) {
        (0..parent.childCount).map { parent.getChildAt(it) }.filterIsInstance<BannerAdView>().forEach { bannerAdView ->
            bannerAdView.setBannerAdEventListener(null)
            bannerAdView.destroyDrawingCache()
        }
    }
}
