/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.reward), not the real SDK: only the members this app calls. */
package com.google.android.gms.ads.reward;

/**
 * No type or amount here, unlike the SDK's.
 */
public class RewardItem {
    RewardItem() {
    }
}
