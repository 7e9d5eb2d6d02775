/* Stand-in for the OfferToro SDK (com.offertoro.sdk), not the real SDK: only the members this app calls, under plain names. */
package com.offertoro.sdk;

import android.os.Handler;
import android.os.Looper;

import com.offertoro.sdk.exception.OTException;

public class CreditTracker {
    private static Callback callback;
    private static double pendingCredits;
    private static double totalCredits;

    public void checkCredits(Callback newCallback, OfferWallType type) throws OTException {
        if (!OTOfferWallSettings.getInstance().isConfigured()) {
            throw new OTException("OfferToro is not configured");
        }
        synchronized (CreditTracker.class) {
            callback = newCallback;
            deliverPending();
        }
    }

    public static void grantCredits(double credits) {
        synchronized (CreditTracker.class) {
            pendingCredits += credits;
            totalCredits += credits;
            deliverPending();
        }
    }

    private static void deliverPending() {
        Callback current = callback;
        if (current == null || pendingCredits == 0) {
            return;
        }
        double latest = pendingCredits;
        double total = totalCredits;
        pendingCredits = 0;
        new Handler(Looper.getMainLooper()).post(() -> current.onCredits(latest, total));
    }

    public interface Callback {
        void onError(OTException error);

        void onCredits(double latestCredits, double totalCredits);
    }
}
