/*
 * Forwards an AdColony reward's success flag to the callback, then unregisters the global reward
 * listener; null results are ignored.
 */
package my.tourism.ads.adapters

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener

internal class RewardListener(private val callback: (Boolean) -> Unit) : AdColonyRewardListener {

    override fun onReward(result: AdColonyReward?) {
        result?.let {
            callback(it.success())

            AdColony.removeRewardListener()
        }
    }
}
