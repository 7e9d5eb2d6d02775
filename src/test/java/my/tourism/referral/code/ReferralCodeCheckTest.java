/*
 * Checks the referrer code checks that the app makes before sending anything. The Referrals screen
 * is opened while the server is up, and then the server is stopped. Each code is then sent through
 * assertRefusedLocally, which expects the "Wrong code" toast and no stored referrer code. Finally
 * a code with a valid checksum is built, the server is restarted so it can accept the code, and
 * the test checks that the code is stored in upper case.
 */
package my.tourism.referral.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import cloud.money.server.mining.R;
import my.tourism.miner.MinerStorage;
import my.tourism.mining.control.MinerApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;
import stubs.server.ReferralRoutes;

/**
 * The local referrer code checks: the own code and a code of the wrong length are refused, and a
 * premium user's code needs its MD5 checksum; each refusal comes without a request.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralCodeCheckTest {
    private final AppServer server = new AppServer();

    @After
    public void stop() {
        server.stop();
    }

    /** Submits the code with the server down: a request would fail and show no "Wrong code". */
    private static void assertRefusedLocally(View screen, MinerStorage wallet, String code) throws Exception {
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.referer_code_editText)).setText(code);
        screen.findViewById(R.id.button_set_referer).performClick();
        MinerApp.settle();
        // The code is passed as the assert message, so a failure names the code that got through.
        assertEquals(code, "Wrong code", MinerApp.toast());
        assertNull(wallet.getRefCode());
    }

    @Test
    public void codesAreCheckedBeforeAnyRequest() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        MinerApp app = new MinerApp().start();
        app.open("Mining");
        View screen = app.open("Referrals");
        MinerStorage wallet = MinerApp.wallet();
        server.stop();

        // The user's own code is refused.
        assertRefusedLocally(screen, wallet, wallet.getSelfCode());
        // A three-character code is refused for its length.
        assertRefusedLocally(screen, wallet, "ABC");
        // Once this flag is set, "FRIEND", which ReferralJobTest shows being accepted, is refused
        // here because it carries no checksum.
        wallet.setSocialDone(true);
        assertRefusedLocally(screen, wallet, "FRIEND");

        // chars 0, 1, n-2, n-1 are the middle's md5 chars [31], [0], [2], [1]
        String md5 = ReferralRoutes.md5("c0ffee42");
        // The code has 12 characters: two checksum characters, the 8-character middle "c0ffee42",
        // then two more checksum characters.
        String code = "" + md5.charAt(31) + md5.charAt(0) + "c0ffee42" + md5.charAt(2) + md5.charAt(1);
        server.start(AppServer.DEFAULT_PORT);
        // The server is up again and knows this code, so the request that passes the local checks
        // can succeed.
        server.referrals.register(code);
        ((EditText) screen.findViewById(R.id.referer_code_editText)).setText(code);
        screen.findViewById(R.id.button_set_referer).performClick();
        MinerApp.settle();
        // The code may contain lowercase hex characters, but the wallet stores it in upper case.
        assertEquals(code.toUpperCase(), wallet.getRefCode());
    }
}
