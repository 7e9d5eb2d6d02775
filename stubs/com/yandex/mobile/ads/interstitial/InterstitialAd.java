/* Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.interstitial), not the real SDK: only the members this app calls. */
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequest;

public class InterstitialAd {
    private InterstitialAdEventListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setBlockId(String blockId) {
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Always loads; the real ad may fail.
        postOnMain(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // Shown then dismissed at once; the real ad waits for the user to close it.
        postOnMain(() -> {
            if (listener != null) {
                listener.onAdShown();
                onShown();
                listener.onAdDismissed();
            }
        });
    }

    /** Runs between shown and dismissed; the rewarded ad reports its reward here. */
    protected void onShown() {
    }

    private static void postOnMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
