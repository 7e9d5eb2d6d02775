/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK: only the members this app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        postOnMain(() -> {
            loading = false;
            loaded = true;
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Displays nothing: opened and closed are posted back to back, where the SDK shows a
     * full-screen ad until the user closes it.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        postOnMain(() -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdOpened();
            }
        });
        postOnMain(() -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdClosed();
            }
        });
    }

    private static void postOnMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
