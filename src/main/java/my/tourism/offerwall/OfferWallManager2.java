package my.tourism.offerwall;

import android.app.Activity;

import com.offertoro.sdk.i.g_2;
import com.offertoro.sdk.ui.activity.OfferToroWallActivity;

/**
 * Entry Point for all ads with OfferWall
 */
public class OfferWallManager2 {

    /**
     * Single process-wide instance. OfferFetcher reports back through getInstance(), so a second
     * instance would never receive those events.
     */
    private static OfferWallManager2 instance;
    private com.offertoro.sdk.e.a listener;
    /**
     * Starts as NONE. OfferFetcher switches it to MONETIZATION_TOOL_ERR when the wall fetch fails
     * with a wrong monetization tool, and openWall then passes an error text to the wall.
     */
    private com.offertoro.sdk.sdk.a.c monetizationTool = com.offertoro.sdk.sdk.a.c.NONE;

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static OfferWallManager2 getInstance() {
        if (instance == null) {
            instance = new OfferWallManager2();
        }
        return instance;
    }

    /**
     * Forwards an event to the listener. With no listener set the event is dropped, not queued.
     * Credits are only read for AD_CREDITED and errorMsg only for INIT_FAIL.
     */
    private void dispatchEvent(com.offertoro.sdk.sdk.a.b event, double credits, double totalCredits, String errorMsg) {
        if (listener != null) {
            switch (event) {
                case OPENED:
                    listener.d();
                    break;
                case AD_CREDITED:
                    listener.c(credits, totalCredits);
                    break;
                case INIT_SUCCESS:
                    listener.a();
                    break;
                case INIT_FAIL:
                    listener.b(errorMsg);
                    break;
                case CLOSED:
                    listener.e();
                    break;
            }
        }
    }

    /**
     * Starts loading the offer wall. Reports INIT_FAIL when the activity is null
     * or the OfferWall SDK is not initialized.
     */
    public void initialize(Activity activityContext) {
        if (activityContext == null)
            dispatchEvent(com.offertoro.sdk.sdk.a.b.INIT_FAIL, 0.0d, 0.0d, "Error: NULL Activity or Context");
        else {
            g_2.d(activityContext);
            // Only when this check passes is the wall request sent. Its result arrives later as
            // INIT_SUCCESS or INIT_FAIL through OfferFetcher.
            if (com.offertoro.sdk.a.c().i()) {
                OfferFetcher.getInstance().prepareRequest(com.offertoro.sdk.f.e.a.SDK_WALL);
                return;
            }
            notifyError(com.offertoro.sdk.sdk.a.b.INIT_FAIL, "OfferWall SDK not initialized");
        }
    }

    /**
     * Nothing is hidden here: closing starts credit tracking, so AD_CREDITED events reach the
     * listener after the wall was used.
     */
    public void close() {
        OfferFetcher.getInstance().startCreditTracking(com.offertoro.sdk.f.e.a.SDK_WALL);
    }

    protected void notifyState(com.offertoro.sdk.sdk.a.b state) {
        dispatchEvent(state, 0.0d, 0.0d, null);
    }

    protected void notifyCredit(com.offertoro.sdk.sdk.a.b creditState, double latestCreditReward, double totalCreditReward) {
        dispatchEvent(creditState, latestCreditReward, totalCreditReward, null);
    }

    protected void notifyError(com.offertoro.sdk.sdk.a.b errorState, String errorMessage) {
        dispatchEvent(errorState, 0.0d, 0.0d, errorMessage);
    }

    protected void setMonetizationTool(com.offertoro.sdk.sdk.a.c monetizationTool) {
        this.monetizationTool = monetizationTool;
    }

    public void setListener(com.offertoro.sdk.e.a listener) {
        this.listener = listener;
    }

    /**
     * Show Offer Wall Ad on the Providing Activity
     */
    public void openWall(Activity activityContext) {
        if (activityContext == null)
            dispatchEvent(com.offertoro.sdk.sdk.a.b.INIT_FAIL, 0.0d, 0.0d, "Error: NULL Activity or Context");
        else if (com.offertoro.sdk.a.c().i()) {
            // OPENED is sent before the activity starts, even when the wall will only show the
            // monetization tool error.
            notifyState(com.offertoro.sdk.sdk.a.b.OPENED);
            if (this.monetizationTool == com.offertoro.sdk.sdk.a.c.NONE) {
                OfferToroWallActivity.A(activityContext, com.offertoro.sdk.f.e.a.SDK_WALL, null);
                return;
            }
            OfferToroWallActivity.A(activityContext, com.offertoro.sdk.f.e.a.SDK_WALL, "Incorrect Monetization Tool Error! " + "Please send us a message with Error code 111. ");
        }
    }

}
