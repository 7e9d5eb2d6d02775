/* Stand-in for the OfferToro SDK (com.offertoro.sdk), not the real SDK: only the members this app calls, under plain names. */
package com.offertoro.sdk;

import android.app.Activity;

public final class OTContext {
    private OTContext() {
    }

    public static void init(Activity activity) {
    }
}
