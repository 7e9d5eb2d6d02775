/* Stand-in for the Unity Ads SDK (com.unity3d.ads), not the real SDK: only the members this app calls. */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UnityAds {
    private static final List<IUnityAdsListener> listeners = new CopyOnWriteArrayList<>();
    private static boolean ready;

    private UnityAds() {
    }

    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
    }

    public static boolean isSupported() {
        return true;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        addListener(listener);
        postOnMain(() -> ready = true);
    }

    /**
     * Ignores the placement; the real SDK tracks readiness per placement.
     */
    public static boolean isReady(String placementId) {
        return ready;
    }

    public static void show(Activity activity, String placementId) {
        if (!ready) {
            return;
        }
        // Finishes as completed at once, where the real SDK plays the ad first.
        postOnMain(() -> {
            for (IUnityAdsListener listener : listeners) {
                listener.onUnityAdsStart(placementId);
            }
            for (IUnityAdsListener listener : listeners) {
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }

    public static void addListener(IUnityAdsListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    private static void postOnMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
