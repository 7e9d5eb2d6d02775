/* Stand-in for the OfferToro SDK (com.offertoro.sdk), not the real SDK: only the members this app calls, under plain names. */
package com.offertoro.sdk;

public interface OfferWallListener {
    void onInitSuccess();

    void onInitFail(String error);

    void onCredited(double credits, double totalCredits);

    void onOpened();

    void onClosed();
}
