/* Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.common), not the real SDK: only the members this app calls. */
package com.yandex.mobile.ads.common;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Ignored here; the real call records consent.
     */
    public static void setUserConsent(boolean consent) {
    }
}
