/*
 * Single shared manager between the app's screens and the offer wall SDK. It holds one listener
 * and a monetization tool status. initialize asks OfferFetcher to request the wall, and the
 * fetcher reports back through notifyState, notifyError, notifyCredit and setMonetizationTool. The
 * notify methods all funnel into dispatchEvent, which calls the listener. openWall emits OPENED
 * and starts the wall activity, passing an error message if the status has left NONE. Events sent
 * while no listener is set are dropped, not queued, so setListener should come before initialize.
 */
package my.tourism.offerwall;

import android.app.Activity;

import com.offertoro.sdk.MonetizationToolStatus;
import com.offertoro.sdk.OTContext;
import com.offertoro.sdk.OTOfferWallSettings;
import com.offertoro.sdk.OfferWallEvent;
import com.offertoro.sdk.OfferWallListener;
import com.offertoro.sdk.OfferWallType;
import com.offertoro.sdk.ui.activity.OfferToroWallActivity;

/**
 * Entry Point for all ads with OfferWall
 */
public class OfferWallManager2 {

    private static OfferWallManager2 instance;
    private OfferWallListener listener;
    /**
     * Only setMonetizationTool changes this; OfferFetcher sets an error value when the wall
     * request fails with a wrong monetization tool message, and no code here resets it to NONE.
     */
    private MonetizationToolStatus monetizationTool = MonetizationToolStatus.NONE;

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
     * credits and totalCredits are read only for AD_CREDITED, and errorMsg only for INIT_FAIL;
     * other values are passed as zero or null. Event kinds not listed in the switch are ignored.
     */
    private void dispatchEvent(OfferWallEvent event, double credits, double totalCredits, String errorMsg) {
        if (listener != null) {
            switch (event) {
                case OPENED:
                    listener.onOpened();
                    break;
                case AD_CREDITED:
                    listener.onCredited(credits, totalCredits);
                    break;
                case INIT_SUCCESS:
                    listener.onInitSuccess();
                    break;
                case INIT_FAIL:
                    listener.onInitFail(errorMsg);
                    break;
                case CLOSED:
                    listener.onClosed();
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
            dispatchEvent(OfferWallEvent.INIT_FAIL, 0.0d, 0.0d, "Error: NULL Activity or Context");
        else {
            // The SDK context is set up before the configuration check, even when the request is
            // not made.
            OTContext.init(activityContext);
            if (OTOfferWallSettings.getInstance().isConfigured()) {
                OfferFetcher.getInstance().prepareRequest(OfferWallType.SDK_WALL);
                return;
            }
            // Reached only when the settings are not configured, so no wall request is sent.
            notifyError(OfferWallEvent.INIT_FAIL, "OfferWall SDK not initialized");
        }
    }

    /**
     * Starts credit tracking, so AD_CREDITED events reach the listener after the wall was used.
     */
    public void trackCredits() {
        OfferFetcher.getInstance().startCreditTracking(OfferWallType.SDK_WALL);
    }

    protected void notifyState(OfferWallEvent state) {
        dispatchEvent(state, 0.0d, 0.0d, null);
    }

    protected void notifyCredit(OfferWallEvent creditState, double latestCreditReward, double totalCreditReward) {
        dispatchEvent(creditState, latestCreditReward, totalCreditReward, null);
    }

    protected void notifyError(OfferWallEvent errorState, String errorMessage) {
        dispatchEvent(errorState, 0.0d, 0.0d, errorMessage);
    }

    /**
     * Protected so OfferFetcher, in the same package, can record the tool error from its callback.
     */
    protected void setMonetizationTool(MonetizationToolStatus monetizationTool) {
        this.monetizationTool = monetizationTool;
    }

    public void setListener(OfferWallListener listener) {
        // Replaces any earlier listener; passing null silences all later events.
        this.listener = listener;
    }

    /**
     * Show Offer Wall Ad on the Providing Activity
     */
    public void openWall(Activity activityContext) {
        if (activityContext == null)
            dispatchEvent(OfferWallEvent.INIT_FAIL, 0.0d, 0.0d, "Error: NULL Activity or Context");
        else if (OTOfferWallSettings.getInstance().isConfigured()) {
            // OPENED is dispatched before the activity is started, so the listener hears it even
            // if the start fails.
            notifyState(OfferWallEvent.OPENED);
            // With status NONE the activity gets a null message; any recorded error status makes
            // it receive the error-code text instead.
            if (this.monetizationTool == MonetizationToolStatus.NONE) {
                OfferToroWallActivity.start(activityContext, OfferWallType.SDK_WALL, null);
                return;
            }
            OfferToroWallActivity.start(activityContext, OfferWallType.SDK_WALL, "Incorrect Monetization Tool Error! " + "Please send us a message with Error code 111. ");
        }
    }

}
