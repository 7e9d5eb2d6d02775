/* Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads.rewarded), not the real SDK: only the members this app calls. */
package com.yandex.mobile.ads.rewarded;

public class Reward {
    Reward() {
    }
}
