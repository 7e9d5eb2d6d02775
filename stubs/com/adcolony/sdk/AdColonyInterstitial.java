/* Stand-in for the AdColony SDK (com.adcolony.sdk), not the real SDK: only the members this app calls. */
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isExpired() {
        return shown;
    }

    /**
     * Plays no ad, unlike the SDK; opened, reward and closed run in one main-looper message.
     */
    public boolean show() {
        if (shown) {
            return false;
        }
        shown = true;
        AdColony.postOnMain(() -> {
            listener.onOpened(this);
            AdColonyRewardListener rewardListener = AdColony.getRewardListener();
            if (rewardListener != null) {
                rewardListener.onReward(new AdColonyReward(true));
            }
            listener.onClosed(this);
        });
        return true;
    }
}
