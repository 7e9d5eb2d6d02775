/* Stand-in for the Pollfish SDK (com.pollfish), not the real SDK: only the members this app calls, under plain names. */
package com.pollfish;

public final class SurveyInfo {
    private final int rewardValue;

    public SurveyInfo(int rewardValue) {
        this.rewardValue = rewardValue;
    }

    public int getRewardValue() {
        return rewardValue;
    }
}
