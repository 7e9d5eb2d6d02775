/* Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK: only the members this app calls. */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public final class Banners {
    private static final Set<String> loadedBanners = new HashSet<>();

    private Banners() {
    }

    public static void loadBanner(String placementId, AdConfig.AdSize size, LoadAdCallback callback) {
        // Ignores the size and fetches nothing: any placement loads once init has run, where the
        // real SDK downloads an ad.
        Vungle.postOnMain(() -> {
            if (!Vungle.isInitialized()) {
                callback.onError(placementId, new VungleException("Vungle is not initialized"));
                return;
            }
            loadedBanners.add(placementId);
            callback.onAdLoad(placementId);
        });
    }

    public static boolean canPlayAd(String placementId, AdConfig.AdSize size) {
        return Vungle.isInitialized() && loadedBanners.contains(placementId);
    }

    public static VungleBanner getBanner(String placementId, AdConfig.AdSize size, PlayAdCallback callback) {
        if (!canPlayAd(placementId, size)) {
            return null;
        }
        loadedBanners.remove(placementId);
        VungleBanner banner = new VungleBanner(Vungle.getContext());
        Vungle.postOnMain(() -> {
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
        });
        return banner;
    }
}
