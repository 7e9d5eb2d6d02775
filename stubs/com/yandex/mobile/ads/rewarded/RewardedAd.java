/* Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.rewarded), not the real SDK: only the members this app calls. */
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.interstitial.InterstitialAd;

/** Loads and shows as the interstitial stand-in does, and reports a reward once shown. */
public class RewardedAd extends InterstitialAd {
    private RewardedAdEventListener listener;

    public RewardedAd(Context context) {
        super(context);
    }

    public void setRewardedAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
        setInterstitialAdEventListener(listener);
    }

    @Override
    protected void onShown() {
        if (listener != null) {
            listener.onRewarded(new Reward());
        }
    }
}
