/* Stand-in for the OfferToro SDK (com.offertoro.sdk), not the real SDK: only the members this app calls, under plain names. */
package com.offertoro.sdk;

public final class OTOfferWallSettings {
    private static final OTOfferWallSettings instance = new OTOfferWallSettings();

    private String appId;
    private String secretKey;
    private boolean configured;

    private OTOfferWallSettings() {
    }

    public static OTOfferWallSettings getInstance() {
        return instance;
    }

    public void configure(String appId, String secretKey, String userId) {
        this.appId = appId;
        this.secretKey = secretKey;
        configured = appId != null && secretKey != null && userId != null;
    }

    public boolean isConfigured() {
        return configured;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
