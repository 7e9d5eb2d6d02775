/* Stand-in for the AdColony SDK (com.adcolony.sdk), not the real SDK: only the members this app calls. */
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    public abstract void onRequestFilled(AdColonyAdView ad);

    public void onOpened(AdColonyAdView ad) {
    }

    public void onClicked(AdColonyAdView ad) {
    }

    public void onRequestNotFilled(AdColonyZone zone) {
    }
}
