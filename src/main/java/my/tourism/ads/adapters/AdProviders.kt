/*
 * Builds a list of eight AdManager instances, each given the same activity and AdPrefs; the order
 * of the add calls in init fixes the order in which the list is iterated.
 */
package my.tourism.ads.adapters

import android.app.Activity
import my.tourism.ads.AdPrefs

class AdProviders(private val activity: Activity, private val adContext: AdPrefs) : ArrayList<AdManager>() {
    init {
        add(AdMobAds(activity, adContext))
        add(SelfAdNetwork(activity, adContext))
        add(AppodealNetwork(activity, adContext))
        add(YandexAdProvider(activity, adContext))
        add(ProviderAdNetwork(activity, adContext))
        add(AdColonyAds(activity, adContext))
        add(VungleNetwork(activity, adContext))
        add(UnityNetwork(activity, adContext))
    }
}
