/* Stand-in for the OfferToro SDK (com.offertoro.sdk.ui.activity), not the real SDK: only the members this app calls, under plain names. */
package com.offertoro.sdk.ui.activity;

import android.app.Activity;

import com.offertoro.sdk.OfferWallType;

public final class OfferToroWallActivity {
    private OfferToroWallActivity() {
    }

    public static void start(Activity activity, OfferWallType type, String errorMessage) {
    }
}
