package my.tourism.offerwall;

import com.offertoro.sdk.exception.OTException;
import com.offertoro.sdk.g.c.e_2;

/**
 * Singleton that sends the wall request and the credit tracking, and reports results back through
 * the shared OfferWallManager2.
 */
public class OfferFetcher {
    private static OfferFetcher instance;
    private com.offertoro.sdk.g.c.c apiClient;
    private e_2 eventClient;

    public static OfferFetcher getInstance() {
        if (instance == null) {
            instance = new OfferFetcher();
        }
        return instance;
    }

    private void fetchOffers(String appCode, String securityToken, final com.offertoro.sdk.f.e.a type) {
        try {
            this.apiClient.c(appCode, securityToken, type, new com.offertoro.sdk.g.c.c.a() {
                @Override
                public void a(OTException error) {
                    // Only SDK_WALL errors are handled; errors for other types are ignored.
                    switch (type) {
                        case SDK_WALL:
                            // A wrong monetization tool is reported when the wall is opened
                            if (error.getMessage().contains("Wrong monetization tool")) {
                                OfferWallManager2.getInstance().setMonetizationTool(com.offertoro.sdk.sdk.a.c.MONETIZATION_TOOL_ERR);
                                break;
                            }
                            OfferWallManager2.getInstance().notifyError(com.offertoro.sdk.sdk.a.b.INIT_FAIL, error.getMessage());
                            break;
                    }
                }

                @Override
                public void b(String url) {
                    // The returned URL is not used; success only dispatches INIT_SUCCESS.
                    switch (type) {
                        case SDK_WALL:
                            OfferWallManager2.getInstance().notifyState(com.offertoro.sdk.sdk.a.b.INIT_SUCCESS);
                            break;
                    }
                }
            });
        } catch (OTException e) {
            // If the request cannot be sent, the failure is only logged and the listener hears
            // nothing.
            e.printStackTrace();
        }
    }

    protected void startCreditTracking(final com.offertoro.sdk.f.e.a type) {
        try {
            // One event client is created and reused for all later tracking calls.
            if (this.eventClient == null) {
                this.eventClient = new e_2();
            }
            this.eventClient.d(new e_2.a() {
                @Override
                public void a(OTException error) {
                    // Tracking errors are only logged; no event reaches the listener.
                    error.printStackTrace();
                    switch (type) {
                        case SDK_WALL:
                            break;
                    }
                }

                @Override
                public void b(double latestCreditsReward, double balance) {
                    if (type == com.offertoro.sdk.f.e.a.SDK_WALL) {
                        OfferWallManager2.getInstance().notifyCredit(com.offertoro.sdk.sdk.a.b.AD_CREDITED, latestCreditsReward, balance);
                    }
                }
            }, type);
        } catch (OTException e) {
            e.printStackTrace();
        }
    }

    protected void prepareRequest(com.offertoro.sdk.f.e.a type) {
        if (this.apiClient == null) {
            this.apiClient = new com.offertoro.sdk.g.c.c();
        }
        String appCode = null;
        String securityToken = null;
        // Only SDK_WALL has credentials. For any other type, appCode and securityToken stay null
        // and are passed on as null.
        switch (type) {
            case SDK_WALL:
                appCode = com.offertoro.sdk.a.c().b();
                securityToken = com.offertoro.sdk.a.c().d();
                break;
        }
        fetchOffers(appCode, securityToken, type);
    }
}
