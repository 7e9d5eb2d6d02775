/* Stand-in for the Vungle SDK (com.vungle.warren), not the real SDK: only the members this app calls. */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, VungleException exception);
}
