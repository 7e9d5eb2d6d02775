/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real SDK: only the members this app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdView extends FrameLayout {
    /** Ad unit ids that get no fill: their loads answer onAdFailedToLoad (tests add them). */
    public static final Set<String> FAILING_AD_UNIT_IDS = ConcurrentHashMap.newKeySet();

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Calls onAdLoaded on the next main-looper turn without fetching anything, unless the id is
     * failing; the SDK requests an ad over the network.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener != null && FAILING_AD_UNIT_IDS.contains(adUnitId)) {
                listener.onAdFailedToLoad(3);
            } else if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
