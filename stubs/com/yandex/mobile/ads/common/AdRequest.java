/* Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.common), not the real SDK: only the members this app calls. */
package com.yandex.mobile.ads.common;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
