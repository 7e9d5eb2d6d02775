/*
 * Checks referral flows that go through the stub server. submit types a code and presses the set
 * button, then settles, and PushJobTest reuses it. One test sets "FRIEND" as the referrer and
 * expects the bonus to be added to the balance. The other test makes the server report earnings
 * under the user's own code by sending the requests another install would send. It then claims
 * those earnings from the Referrals screen and checks that a second click pays nothing more.
 */
package my.tourism.referral.code;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cloud.money.server.mining.R;
import my.tourism.miner.MinerStorage;
import my.tourism.mining.control.MinerApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;
import stubs.server.ReferralRoutes;

/** J16: setting a referrer through the server (the local checks are in ReferralCodeCheckTest) and claiming referral earnings. */
@RunWith(RobolectricTestRunner.class)
public class ReferralJobTest {
    private final AppServer server = new AppServer();

    @After
    public void stop() {
        server.stop();
    }

    /**
     * settle waits for the set-referrer request and its UI update, so callers can read the wallet
     * right after this returns.
     */
    public static void submit(View screen, String code) throws Exception {
        ((EditText) screen.findViewById(R.id.referer_code_editText)).setText(code);
        screen.findViewById(R.id.button_set_referer).performClick();
        MinerApp.settle();
    }

    @Test
    public void referrerCodeIsAcceptedByTheServerAndPaysItsBonus() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        server.referrals.register("FRIEND");
        MinerApp app = new MinerApp().start();
        // Opened before the dashboard: the miner is already set up from the config.
        View screen = app.open("Referrals");
        MinerStorage wallet = MinerApp.wallet();
        // The user's own code has six characters and is shown as-is on the screen.
        assertEquals(6, wallet.getSelfCode().length());
        assertEquals(wallet.getSelfCode(), ((TextView) screen.findViewById(R.id.your_ref_textView)).getText().toString());
        submit(screen, "FRIEND");
        assertEquals("FRIEND", wallet.getRefCode());
        // The wallet starts at zero, so the whole 500 is the referrer bonus.
        assertEquals(500L, wallet.getBalance());
    }

    /** Another install that took this user's code and was paid out, as it calls the server. */
    private static void refereePaidOut(String referrer, long amount) throws Exception {
        // The referrer code is lowercased and used in that form in both the query and the hashed
        // text.
        String ref = referrer.toLowerCase();
        get("ref/set?ref=" + ref + "&self=other1&hash=" + ReferralRoutes.md5(ref + "other1"));
        get("ref/payout?ref=" + ref + "&self=other1&amount=" + amount + "&hash="
                + ReferralRoutes.md5(ref + "other1" + amount + "fu1") + "1");
    }

    /**
     * Reading the whole body makes sure the request has ended before the next one is sent.
     * openStream throws on a failed request, which fails the test.
     */
    private static void get(String path) throws Exception {
        java.net.URL url = new java.net.URL("http://127.0.0.1:" + AppServer.DEFAULT_PORT + "/" + path);
        try (java.io.InputStream in = url.openStream()) {
            in.readAllBytes();
        }
    }

    @Test
    public void referralEarningsReportedByTheServerAreClaimed() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        MinerApp app = new MinerApp().start();
        app.open("Mining");
        MinerStorage wallet = MinerApp.wallet();
        // The server must know the user's code before another install can set it as its referrer.
        server.referrals.register(wallet.getSelfCode());
        refereePaidOut(wallet.getSelfCode(), 1000L);

        View screen = app.open("Referrals");
        // settle lets the screen load the earnings the server reports before the claim button is
        // pressed.
        MinerApp.settle();
        screen.findViewWithTag("ref_earned_get").performClick();
        MinerApp.idle(100);
        assertEquals(1000L, wallet.getBalance());
        // Claimed once: the snapshot keeps a second click from paying again.
        MinerApp.idle(1500);
        // The second click comes after the wait, and the balance must still be 1000.
        screen.findViewWithTag("ref_earned_get").performClick();
        assertEquals(1000L, wallet.getBalance());
    }
}
