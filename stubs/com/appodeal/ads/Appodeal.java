/* Stand-in for the Appodeal SDK (com.appodeal.ads), not the real SDK: only the members this app calls. */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appodeal.ads.utils.Log;

public final class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;
    public static final int REWARDED_VIDEO = 128;

    private static final int BANNER_HEIGHT = 50;

    private static int loadedTypes;
    private static BannerCallbacks bannerCallbacks;
    private static InterstitialCallbacks interstitialCallbacks;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;

    private Appodeal() {
    }

    public static void setBannerViewId(int viewId) {
    }

    public static void muteVideosIfCallsMuted(boolean mute) {
    }

    public static void setLogLevel(Log.LogLevel level) {
    }

    public static void disableWriteExternalStoragePermissionCheck() {
    }

    public static void disableLocationPermissionCheck() {
    }

    public static void disableNetwork(Context context, String network, int adTypes) {
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    /**
     * Ignores the activity, key and consent and loads each requested type on the next main-looper
     * turn without fail, while the SDK fetches ads and can report failed loads.
     */
    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        for (int type : new int[] {BANNER, INTERSTITIAL, REWARDED_VIDEO}) {
            if ((adTypes & type) != 0) {
                load(type);
            }
        }
    }

    public static boolean isLoaded(int adTypes) {
        return adTypes != 0 && (loadedTypes & adTypes) == adTypes;
    }

    public static boolean show(Activity activity, int adTypes) {
        // Displays nothing, unlike the SDK: callbacks run at once on the main looper, and a spent
        // interstitial or rewarded video reloads straight away.
        if (adTypes == BANNER || adTypes == BANNER_VIEW) {
            if (!isLoaded(BANNER)) {
                return false;
            }
            postOnMain(() -> {
                if (bannerCallbacks != null) {
                    bannerCallbacks.onBannerShown();
                }
            });
            return true;
        }
        if (adTypes == INTERSTITIAL && isLoaded(INTERSTITIAL)) {
            loadedTypes &= ~INTERSTITIAL;
            postOnMain(() -> {
                InterstitialCallbacks callbacks = interstitialCallbacks;
                if (callbacks != null) {
                    callbacks.onInterstitialShown();
                    callbacks.onInterstitialClosed();
                }
                load(INTERSTITIAL);
            });
            return true;
        }
        if (adTypes == REWARDED_VIDEO && isLoaded(REWARDED_VIDEO)) {
            loadedTypes &= ~REWARDED_VIDEO;
            postOnMain(() -> {
                RewardedVideoCallbacks callbacks = rewardedVideoCallbacks;
                if (callbacks != null) {
                    callbacks.onRewardedVideoShown();
                    callbacks.onRewardedVideoFinished(0, null);
                    callbacks.onRewardedVideoClosed(true);
                }
                load(REWARDED_VIDEO);
            });
            return true;
        }
        return false;
    }

    private static void load(int type) {
        postOnMain(() -> {
            loadedTypes |= type;
            if (type == BANNER && bannerCallbacks != null) {
                bannerCallbacks.onBannerLoaded(BANNER_HEIGHT, false);
            } else if (type == INTERSTITIAL && interstitialCallbacks != null) {
                interstitialCallbacks.onInterstitialLoaded(false);
            } else if (type == REWARDED_VIDEO && rewardedVideoCallbacks != null) {
                rewardedVideoCallbacks.onRewardedVideoLoaded(false);
            }
        });
    }

    private static void postOnMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
