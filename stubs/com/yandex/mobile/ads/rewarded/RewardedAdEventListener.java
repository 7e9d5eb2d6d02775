/* Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.rewarded), not the real SDK: only the members this app calls. */
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

public interface RewardedAdEventListener extends InterstitialAdEventListener {
    void onRewarded(Reward reward);
}
