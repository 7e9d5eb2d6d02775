/* Stand-in for the OfferToro SDK (com.offertoro.sdk), not the real SDK: only the members this app calls, under plain names. */
package com.offertoro.sdk;

import android.os.Handler;
import android.os.Looper;

import com.offertoro.sdk.exception.OTException;

public class OfferWallApiClient {
    public void requestWall(String appId, String secretKey, OfferWallType type, Callback callback) throws OTException {
        if (appId == null || secretKey == null) {
            throw new OTException("Missing app id or secret key");
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(""));
    }

    public interface Callback {
        void onError(OTException error);

        void onSuccess(String url);
    }
}
