/* Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.rewarded), not the real SDK: only the members this app calls. */
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.AdRequestError;

public interface RewardedAdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError error);

    void onAdShown();

    void onRewarded(Reward reward);

    void onAdDismissed();

    void onLeftApplication();

    void onReturnedToApplication();
}
