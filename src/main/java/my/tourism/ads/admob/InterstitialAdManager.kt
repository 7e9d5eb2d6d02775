/*
 * Keeps one interstitial ad preloaded and shows it on demand. Loading starts in init and starts
 * again after each close or click-out; failures retry at once until failedAttempts reaches
 * maxTries. tryShow sets showRequested and stores a click callback. detachListener removes the ad
 * listener at once only when no show is pending; otherwise it sets detachPending, and the close or
 * left-application callback completes the detach.
 */
package my.tourism.ads.admob

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class InterstitialAdManager(
    context: Context,
    adUnitId: String
) {
    /**
     * Counts load failures. With maxTries at 10, the tenth failure stops loadIfNeeded from
     * retrying until tryShow resets the count to 0.
     */
    private var failedAttempts = 0
    private val maxTries = 10
    private val adRequest = AdRequest.Builder().build()
    private val interstitialAd = InterstitialAd(context).apply {
        this.adUnitId = adUnitId
        // Callback order matters: detachPending is checked after showRequested is cleared, so
        // detachListener detaches the listener.
        this.adListener = object : AdListener() {
            override fun onAdImpression() {
                super.onAdImpression()
            }

            override fun onAdLeftApplication() {
                showRequested = false
                // The click callback is used once and then cleared, so a repeated left-application
                // event does not call it again.
                onClick?.also { it() }
                onClick = null
                loadIfNeeded()

                if (detachPending)
                    detachListener()
            }

            override fun onAdClosed() {
                showRequested = false
                if (detachPending)
                    detachListener()
                else
                    loadIfNeeded()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                failedAttempts++
                println("Ad Failed to load. Error: $errorCode. Tries left: ${maxTries - failedAttempts}")
                loadIfNeeded()
            }

            override fun onAdLoaded() {
                println("Ad Loaded")
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            override fun onAdClicked() {}
        }
    }

    init {
        loadIfNeeded()
    }

    private var detachPending = false
    private var showRequested = false

    /** Save into cache **/
    private fun startLoading() {
        Log.d(tag, "Loading started")
        interstitialAd.loadAd(adRequest)
    }

    private fun loadIfNeeded() {
        // Skipping while isLoading keeps a second loadAd from overlapping a request that is still
        // in flight.
        if (failedAttempts < maxTries && !interstitialAd.isLoading) {
            startLoading()
        }
    }

    fun detachListener() {
        detachPending = showRequested
        if (!detachPending) {
            interstitialAd.adListener = null
        }
    }

    private var onClick: (() -> Unit)? = null

    private val tag get() = javaClass.simpleName

    fun tryShow(
        onShown: () -> Unit,
        onClick: () -> Unit
    ): Boolean {
        showRequested = true
        Log.d(tag, "Trying to show")
        this.onClick = onClick
        return if (interstitialAd.isLoaded) {
            Log.d(tag, "Showing")
            interstitialAd.show()
            onShown()
            loadIfNeeded()
            true
        } else {
            // With no ad ready, the retry budget is reset, so a new request restarts loading even
            // after maxTries failures. Returning false tells the caller nothing was shown.
            failedAttempts = 0
            loadIfNeeded()
            false
        }
    }
}
