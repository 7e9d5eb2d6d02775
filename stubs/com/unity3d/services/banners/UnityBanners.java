/* Stand-in for the Unity Ads SDK (com.unity3d.services.banners), not the real SDK: only the members this app calls. */
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class UnityBanners {
    private static IUnityBannerListener listener;
    private static View bannerView;

    private UnityBanners() {
    }

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void loadBanner(Activity activity, String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            destroy();
            // The banner is an empty FrameLayout, loaded at once; the real SDK fetches an ad view.
            bannerView = new FrameLayout(activity);
            IUnityBannerListener current = listener;
            if (current != null) {
                current.onUnityBannerLoaded(placementId, bannerView);
                current.onUnityBannerShow(placementId);
            }
        });
    }

    public static void destroy() {
        View view = bannerView;
        bannerView = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
