/*
 * Keeps a rewarded video ad loaded through the shared RewardedVideoAd instance and shows it when
 * asked. Loading starts in init, repeats after each close and retries after each failure until
 * maxTries failures. tryShow stores a one-shot reward callback, which the listener invokes and
 * clears in onRewarded. destroyAd detaches the listener and destroys the ad.
 */
package my.tourism.ads.admob

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

class RewardedAdManager(
    private val context: Context,
    private val adUnitId: String
) {
    private var failedAttempts = 0
    /**
     * Up to 20 failures are retried; tryShow resets the count when no ad is ready.
     */
    private val maxTries = 20
    private val adRequest = AdRequest.Builder().build()
    private val rewardedAd: RewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context).apply {
        this.rewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onRewarded(reward: RewardItem?) {
                // Invoked and then cleared, so the reward pays out at most once per tryShow.
                onRewarded?.invoke()
                onRewarded = null
            }

            override fun onRewardedVideoAdLeftApplication() {
            }

            override fun onRewardedVideoAdClosed() {
                loadIfNeeded()
            }

            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                failedAttempts++
                Log.d(tag, "Failed to load. Tries left: ${maxTries - failedAttempts}")
                loadIfNeeded()
            }

            override fun onRewardedVideoAdLoaded() {
                Log.d(tag, "Loaded")
            }

            override fun onRewardedVideoAdOpened() {
            }

            override fun onRewardedVideoStarted() {
            }

            override fun onRewardedVideoCompleted() {
            }
        }
    }

    init {
        loadIfNeeded()
    }

    /** Save into cache **/
    private fun startLoading() {
        Log.d(tag, "Loading started")
        rewardedAd.loadAd(adUnitId, adRequest)
    }

    private fun loadIfNeeded() {
        // Only the failure count gates this call; a load that is already in progress does not stop
        // a new loadAd.
        if (failedAttempts < maxTries) {
            startLoading()
        }
    }

    private var onRewarded: (() -> Unit)? = null

    val isLoaded get() = rewardedAd.isLoaded

    private val tag get() = javaClass.simpleName

    fun destroyAd() {
        rewardedAd.rewardedVideoAdListener = null
        rewardedAd.destroy(context)
    }

    fun tryShow(
        onShown: () -> Unit,
        onRewarded: () -> Unit
    ): Boolean {
        Log.d(tag, "Trying to show")
        this.onRewarded = onRewarded
        var result = false
        if (isLoaded) {
            Log.d(tag, "Showing")
            rewardedAd.show()
            onShown()
            result = true
        } else {
            failedAttempts = 0
        }
        // Runs on both branches, so a load is requested right after a show as well as after a
        // miss.
        loadIfNeeded()
        return result
    }
}
