/* Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.banner), not the real SDK: only the members this app calls. */
package com.yandex.mobile.ads.banner;

import com.yandex.mobile.ads.common.AdRequestError;

public interface BannerAdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError error);

    void onLeftApplication();

    void onReturnedToApplication();
}
