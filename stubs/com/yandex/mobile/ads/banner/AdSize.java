/* Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.banner), not the real SDK: only the members this app calls. */
package com.yandex.mobile.ads.banner;

public final class AdSize {
    public static final AdSize BANNER_320x50 = new AdSize();

    private AdSize() {
    }
}
