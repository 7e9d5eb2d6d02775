/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.reward), not the real SDK: only the members this app calls. */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener rewardedVideoAdListener;
    private boolean loaded;

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return rewardedVideoAdListener;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.rewardedVideoAdListener = listener;
    }

    /**
     * Ignores the unit id and always loads.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        postOnMain(() -> {
            loaded = true;
            RewardedVideoAdListener listener = rewardedVideoAdListener;
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Plays nothing, unlike the SDK: the whole callback sequence, reward included, runs in one
     * main-looper message.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        postOnMain(() -> {
            RewardedVideoAdListener listener = rewardedVideoAdListener;
            if (listener == null) {
                return;
            }
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem());
            listener.onRewardedVideoAdClosed();
        });
    }

    public void destroy(Context context) {
        rewardedVideoAdListener = null;
        loaded = false;
    }

    private static void postOnMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
