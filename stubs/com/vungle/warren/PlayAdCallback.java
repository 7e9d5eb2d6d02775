/* Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK: only the members this app calls. */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface PlayAdCallback {
    void onAdStart(String placementId);

    void onAdViewed(String placementId);

    void onAdClick(String placementId);

    void onAdLeftApplication(String placementId);

    void onAdRewarded(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean isCta);

    void onAdEnd(String placementId);

    void onError(String placementId, VungleException exception);
}
