/* Stand-in for the AdColony SDK (com.adcolony.sdk), not the real SDK: only the members this app calls. */
package com.adcolony.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdColony {
    private static Context context;
    private static AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    /**
     * Only keeps the application context and returns true, whereas the SDK sets up the app and its
     * zones from these arguments.
     */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        context = activity.getApplicationContext();
        return true;
    }

    /**
     * Always filled once configured.
     */
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        if (context == null) {
            return false;
        }
        postOnMain(() -> listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener)));
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        Context current = context;
        if (current == null) {
            postOnMain(() -> listener.onRequestNotFilled(new AdColonyZone()));
            return false;
        }
        postOnMain(() -> listener.onRequestFilled(new AdColonyAdView(current)));
        return true;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    public static void removeRewardListener() {
        rewardListener = null;
    }

    static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    static void postOnMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
