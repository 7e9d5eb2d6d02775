/* Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK: only the members this app calls. */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    private static final Set<String> loadedPlacements = new HashSet<>();
    private static Context context;
    private static boolean initialized;

    private Vungle() {
    }

    public static void init(String appId, Context appContext, InitCallback callback, VungleSettings settings) {
        context = appContext;
        // Always succeeds and ignores appId and settings; the real init can fail through onError.
        postOnMain(() -> {
            initialized = true;
            callback.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        postOnMain(() -> {
            if (!initialized) {
                callback.onError(placementId, new VungleException("Vungle is not initialized"));
                return;
            }
            loadedPlacements.add(placementId);
            callback.onAdLoad(placementId);
        });
    }

    public static boolean canPlayAd(String placementId) {
        return initialized && loadedPlacements.contains(placementId);
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        if (!canPlayAd(placementId)) {
            postOnMain(() -> callback.onError(placementId, new VungleException("No ad loaded for " + placementId)));
            return;
        }
        loadedPlacements.remove(placementId);
        // Every event fires at once with nothing shown; the real SDK reports them as the ad plays.
        postOnMain(() -> {
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, true, false);
            callback.onAdEnd(placementId);
        });
    }

    static Context getContext() {
        return context;
    }

    static void postOnMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
