/* Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.common), not the real SDK: only the members this app calls. */
package com.yandex.mobile.ads.common;

public class AdRequestError {
    private AdRequestError() {
    }
}
