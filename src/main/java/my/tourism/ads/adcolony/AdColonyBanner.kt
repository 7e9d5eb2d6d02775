/*
 * Requests an AdColony banner for one zone and places the filled ad view, centred, in the caller's
 * container. The removeAd flag stops a fill that arrives after removal from being attached; that
 * case reports an error instead. An impression is reported on attach, an error when the request is
 * not filled or the attach is refused, and a click when the ad is clicked.
 */
package my.tourism.ads.adcolony

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyZone
import my.tourism.ads.AdRenderer

class AdColonyBanner(private val zoneId: String) : AdRenderer {

    /**
     * Once set, it is never reset, so this instance cannot show an ad again.
     */
    private var destroyed = false

    /**
     * Clearing the container first keeps it to a single ad view.
     */
    private fun attachAdView(adView: AdColonyAdView?, container: ViewGroup): Boolean {
        if (adView == null || destroyed) return false
        container.removeAllViews()
        container.addView(adView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        container.visibility = View.VISIBLE
        return true
    }

    override fun removeAd(container: ViewGroup) {
        destroyed = true
        // Only visibility changes here; any attached view stays in the container.
        container.visibility = View.GONE
    }

    override fun showAd(
        container: ViewGroup,
        clickCallback: () -> Unit,
        impressionCallback: (() -> Unit)?,
        errorCallback: (() -> Unit)?
    ) {
        val listener = object : AdColonyAdViewListener() {
            override fun onOpened(ad: AdColonyAdView?) { super.onOpened(ad) }
            override fun onRequestFilled(ad: AdColonyAdView?) {
                if (attachAdView(ad, container))
                    impressionCallback?.invoke()
                else
                    errorCallback?.invoke()
            }
            override fun onClicked(ad: AdColonyAdView?) {
                super.onClicked(ad)
                clickCallback.invoke()
            }
            override fun onRequestNotFilled(zone: AdColonyZone?) {
                super.onRequestNotFilled(zone)
                errorCallback?.invoke()
            }
        }
        // The request is asynchronous, and the result arrives only through the listener callbacks.
        AdColony.requestAdView(zoneId, listener, AdColonyAdSize.BANNER)
    }
}
