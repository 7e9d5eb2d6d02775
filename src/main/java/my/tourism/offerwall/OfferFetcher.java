/*
 * Lazily created singleton that makes the offer wall SDK calls for OfferWallManager2 and reports
 * their results back to it. prepareRequest creates the API client once, reads the app id and
 * secret key from OTOfferWallSettings and requests the wall. The request callbacks report
 * INIT_SUCCESS or INIT_FAIL to the manager, or record a monetization tool error.
 * startCreditTracking creates one CreditTracker and forwards each credit result as AD_CREDITED.
 * Only SDK_WALL results reach the manager; other wall types produce no events.
 */
package my.tourism.offerwall;

import com.offertoro.sdk.CreditTracker;
import com.offertoro.sdk.MonetizationToolStatus;
import com.offertoro.sdk.OTOfferWallSettings;
import com.offertoro.sdk.OfferWallApiClient;
import com.offertoro.sdk.OfferWallEvent;
import com.offertoro.sdk.OfferWallType;
import com.offertoro.sdk.exception.OTException;

public class OfferFetcher {
    private static OfferFetcher instance;
    private OfferWallApiClient apiClient;
    private CreditTracker eventClient;

    public static OfferFetcher getInstance() {
        // Created on first call; later calls return the same object, and no lock guards the check.
        if (instance == null) {
            instance = new OfferFetcher();
        }
        return instance;
    }

    /**
     * An OTException thrown by requestWall itself is only printed, so in that case the manager
     * gets neither INIT_SUCCESS nor INIT_FAIL.
     */
    private void fetchOffers(String appCode, String securityToken, final OfferWallType type) {
        try {
            this.apiClient.requestWall(appCode, securityToken, type, new OfferWallApiClient.Callback() {
                @Override
                public void onError(OTException error) {
                    switch (type) {
                        case SDK_WALL:
                            // A wrong monetization tool is reported when the wall is opened
                            if (error.getMessage().contains("Wrong monetization tool")) {
                                OfferWallManager2.getInstance().setMonetizationTool(MonetizationToolStatus.MONETIZATION_TOOL_ERR);
                                // This break skips INIT_FAIL, so the listener is not told;
                                // openWall later shows an error message because the tool status is
                                // no longer NONE.
                                break;
                            }
                            OfferWallManager2.getInstance().notifyError(OfferWallEvent.INIT_FAIL, error.getMessage());
                            break;
                    }
                }

                @Override
                public void onSuccess(String url) {
                    switch (type) {
                        case SDK_WALL:
                            OfferWallManager2.getInstance().notifyState(OfferWallEvent.INIT_SUCCESS);
                            break;
                    }
                }
            });
        } catch (OTException e) {
            e.printStackTrace();
        }
    }

    protected void startCreditTracking(final OfferWallType type) {
        try {
            // The tracker is reused across calls, so each call only starts another credit check.
            if (this.eventClient == null) {
                this.eventClient = new CreditTracker();
            }
            this.eventClient.checkCredits(new CreditTracker.Callback() {
                @Override
                public void onError(OTException error) {
                    error.printStackTrace();
                    // Credit-check errors are printed only; no event reaches the manager for any
                    // type.
                    switch (type) {
                        case SDK_WALL:
                            break;
                    }
                }

                @Override
                public void onCredits(double latestCreditsReward, double balance) {
                    if (type == OfferWallType.SDK_WALL) {
                        // Passes both the latest reward and the running balance; the manager
                        // forwards them to the listener's onCredited.
                        OfferWallManager2.getInstance().notifyCredit(OfferWallEvent.AD_CREDITED, latestCreditsReward, balance);
                    }
                }
            }, type);
        } catch (OTException e) {
            e.printStackTrace();
        }
    }

    protected void prepareRequest(OfferWallType type) {
        if (this.apiClient == null) {
            this.apiClient = new OfferWallApiClient();
        }
        // For any type other than SDK_WALL both stay null and are passed on as null; the callbacks
        // then emit nothing for that type.
        String appCode = null;
        String securityToken = null;
        switch (type) {
            case SDK_WALL:
                appCode = OTOfferWallSettings.getInstance().getAppId();
                securityToken = OTOfferWallSettings.getInstance().getSecretKey();
                break;
        }
        fetchOffers(appCode, securityToken, type);
    }
}
