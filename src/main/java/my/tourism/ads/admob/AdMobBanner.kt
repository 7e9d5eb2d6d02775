/*
 * Renders one AdMob banner into a caller-supplied ViewGroup and later tears it down. showAd builds
 * an AdView, adds it to the group and requests an ad. The listener then shows or hides the group
 * and reports load, failure and open to the caller's lambdas. removeAd destroys every AdView child
 * of the group, so it needs the same group that was passed to showAd.
 */
package my.tourism.ads.admob

import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import my.tourism.ads.AdRenderer

/**
 * A null adUnitId makes showAd do nothing: no view is added and no callback ever runs.
 */
class AdMobBanner(private val adUnitId: String?) : AdRenderer {

    private val tag get() = javaClass.simpleName

    private fun requestAd(view: AdView) = view.loadAd(AdRequest.Builder().build())

    override fun removeAd(group: ViewGroup) {
        Log.d(tag, "releaseBanners")
        (0..group.childCount).map { group.getChildAt(it) }.filterIsInstance<AdView>().forEach {
            it.adListener = null
            it.destroyDrawingCache()
            it.destroy()
        }
    }

    override fun showAd(
        group: ViewGroup,
        onOpened: () -> Unit,
        onLoaded: (() -> Unit)?,
        onFailed: (() -> Unit)?,
    ) {
        Log.d(tag, "createBanner")

        if (adUnitId == null) return

        val context = group.context

        AdView(context).apply {
            // Shared by this AdView's callbacks. Once a load or a failure sets it, later failures
            // no longer call onFailed.
            var loaded = false
            adUnitId = this@AdMobBanner.adUnitId
            adSize = AdSize.SMART_BANNER
            group.addView(this)
            adListener = object : AdListener() {
                override fun onAdImpression() {
                    super.onAdImpression()
                }

                override fun onAdLeftApplication() {
                    Log.d(this@AdMobBanner.tag, "onAdLeftApplication")
                    // Hides the banner while the user is away and loads a fresh ad into the same
                    // view; onAdLoaded makes the group visible again.
                    group.visibility = View.GONE
                    requestAd(this@apply)
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    if (!loaded) {
                        loaded = true
                        onFailed?.invoke()
                    }
                }

                override fun onAdLoaded() {
                    Log.d(this@AdMobBanner.tag, "onAdLoaded")
                    group.visibility = View.VISIBLE
                    onLoaded?.invoke()
                    loaded = true
                }

                override fun onAdOpened() {
                    onOpened()
                    group.visibility = View.GONE
                    super.onAdOpened()
                }

                override fun onAdClicked() {}
            }

            requestAd(this)
        }

    }

}
