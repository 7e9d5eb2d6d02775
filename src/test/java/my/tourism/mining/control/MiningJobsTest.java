/*
 * Mining job tests, each starting the stub AppServer on the default port before launching the app
 * to its menu. Each test opens a drawer screen, drives it by clicks and checks the wallet and the
 * shown views. Robolectric only records startService calls, so the tests build and run
 * ForegroundService themselves. The server is stopped after each test.
 */
package my.tourism.mining.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cloud.money.server.mining.R;
import my.tourism.config2.ProgressCode;
import my.tourism.miner.MinerStorage;
import my.tourism.services.ForegroundService;
import my.tourism.ui.base.HostActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.server.AppServer;

/** Mining jobs J11–J14, each driven from the main menu's drawer. */
@RunWith(RobolectricTestRunner.class)
public class MiningJobsTest {
    private final AppServer server = new AppServer();

    @After
    public void stop() {
        server.stop();
    }

    private MinerApp start() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        return new MinerApp().start();
    }

    /** Runs the service the app asked for, as Android would. */
    private static ServiceController<ForegroundService> runStartedService() {
        // getNextStartedService removes the recorded intent; the service is created with it and
        // given a start command with startId 1.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service started", intent);
        return Robolectric.buildService(ForegroundService.class, intent).create().startCommand(0, 1);
    }

    // J11: start, then each tick adds elapsed × hashrate / 1000 / difficulty (config: 100 H/s, difficulty 1)
    @Test
    public void startedMiningGrowsTheBalanceAndKeepsAccruingWhileAway() throws Exception {
        MinerApp app = start();
        View screen = app.open("Mining");
        MinerStorage wallet = MinerApp.wallet();
        assertEquals(100L, wallet.getTotalHashrate());
        screen.findViewById(R.id.button_start).performClick();
        ServiceController<ForegroundService> service = runStartedService();
        // 60000 ms × 100 H/s / 1000 / difficulty 1 = 6000, which the screen shows as 60.00.
        MinerApp.idle(60_000);
        assertEquals(6000L, wallet.getBalance());
        assertEquals("60.00", ((TextView) screen.findViewById(R.id.balance_textView)).getText().toString());
        assertEquals("100", ((TextView) screen.findViewById(R.id.hashrate_textView)).getText().toString());
        assertEquals("H/s", ((TextView) screen.findViewById(R.id.hashrate_unit_textView)).getText().toString());
        assertEquals(ForegroundService.Companion.runningState(), ForegroundService.Companion.currentState());

        // The service goes away while mining is on; its restart credits the time away.
        service.destroy();
        // With the service destroyed, 600 s pass without any credit.
        MinerApp.idle(600_000);
        assertEquals(6000L, wallet.getBalance());
        service = Robolectric.buildService(ForegroundService.class, ForegroundService.Companion.createStartIntent())
                .create().startCommand(0, 2);
        // The restart credits 600000 × 100 / 1000 = 60000, giving 66000; the bound allows up to
        // 100 more, one more second at 100 H/s.
        assertTrue(wallet.getBalance() >= 66000L && wallet.getBalance() < 66100L);

        // Stop: the service stops itself and the balance no longer grows.
        screen.findViewById(R.id.button_stop).performClick();
        Intent stopIntent;
        // Intents without an action are skipped to reach the stop request.
        do {
            stopIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (stopIntent.getAction() == null);
        service.withIntent(stopIntent).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        long stopped = wallet.getBalance();
        // Ten more seconds after the stop must not change the balance.
        MinerApp.idle(10_000);
        assertEquals(stopped, wallet.getBalance());
    }

    // J12: a miner is bought from the balance and raises the hashrate; without the balance nothing is bought.
    @Test
    public void minerShopBuysAMinerFromTheBalance() throws Exception {
        MinerApp app = start();
        View screen = app.open("Miner shop");
        MinerStorage wallet = MinerApp.wallet();
        long hashrate = wallet.getTotalHashrate();
        // At the starting balance the first miner cannot be bought, so the toast appears and the
        // hashrate stays the same.
        MinerApp.clickRow(screen, 0);
        assertEquals("Not enough balance", MinerApp.toast());
        assertEquals(hashrate, wallet.getTotalHashrate());

        wallet.setBalance(1500L);
        // Lets the new balance reach the screen before the row is clicked.
        MinerApp.settle();
        MinerApp.clickRow(screen, 0);
        // The purchase costs 1000, since 1500 leaves 500, and adds 100 H/s.
        assertEquals(hashrate + 100L, wallet.getTotalHashrate());
        assertEquals(500L, wallet.getBalance());
    }

    // J12: an upgrade level is bought at the catalog's cost.
    @Test
    public void upgradeShopBuysTheNextLevel() throws Exception {
        MinerApp app = start();
        View screen = app.open("Upgrades");
        MinerStorage wallet = MinerApp.wallet();
        wallet.setBalance(700L);
        // The first level costs 500, leaving 200; a second click with 200 left does not change the
        // level.
        MinerApp.clickRow(screen, 0);
        assertEquals(1L, wallet.getSeriesLevel("speed"));
        assertEquals(200L, wallet.getBalance());
        MinerApp.clickRow(screen, 0);
        assertEquals(1L, wallet.getSeriesLevel("speed"));
    }

    // J13: the whole balance is paid out once it reaches the minimum and the payout is listed.
    @Test
    public void payoutWithdrawsTheBalance() throws Exception {
        MinerApp app = start();
        MinerStorage wallet = MinerApp.wallet();
        // 99 999 is one unit below the min_payout of 100000, so no payout is made.
        wallet.setBalance(99_999L);
        View screen = app.open("Payout");
        screen.findViewById(R.id.button_payout).performClick();
        MinerApp.idle(500);
        assertEquals("Not enough balance", MinerApp.toast());
        assertEquals(0, wallet.readPayouts().size());

        wallet.setBalance(150_000L);
        screen.findViewById(R.id.button_payout).performClick();
        MinerApp.idle(500);
        // The whole 150 000 is paid out as a single listed payout.
        assertEquals(0L, wallet.getBalance());
        assertEquals(1, wallet.readPayouts().size());
        assertEquals(150_000L, wallet.readPayouts().get(0).getAmount());
    }

    // J14: the stats screen copies the progress code, and pasting it opens the parsed record.
    @Test
    public void progressCodeIsExportedAndImported() throws Exception {
        MinerApp app = start();
        MinerStorage wallet = MinerApp.wallet();
        app.open("Mining");
        View referral = app.open("Referrals");
        referral.findViewWithTag("stats_button").performClick();
        // The stats button opens HostActivity, waited for up to 5 s.
        Activity stats = app.runner.runUntil(HostActivity.class, 5000);
        stats.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) stats.getSystemService(Context.CLIPBOARD_SERVICE);
        String code = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        ProgressCode parsed = ProgressCode.Companion.parse(code);
        assertNotNull(parsed);
        assertEquals(wallet.getSelfCode(), parsed.getSelfCode());

        stats.findViewById(R.id.paste_button).performClick();
        // Robolectric records the activity started by paste without creating it, so it is built
        // from that intent.
        Intent next = shadowOf(stats).getNextStartedActivity();
        Activity imported = Robolectric.buildActivity(HostActivity.class, next).setup().get();
        MinerApp.idle(200);
        assertEquals(wallet.getSelfCode(),
                ((TextView) imported.findViewById(R.id.self_code_textview)).getText().toString());

        // A code with a changed character fails its checksum.
        int mid = code.length() / 2;
        // The middle character is swapped for A, or for B if it already is A, so the code always
        // differs in one character.
        String broken = code.substring(0, mid) + (code.charAt(mid) == 'A' ? 'B' : 'A') + code.substring(mid + 1);
        assertEquals(null, ProgressCode.Companion.parse(broken));
    }

    // With the config's limit text the dashboard's payout button shows the limit instead of the screen.
    @Test
    public void payoutLimitTextIsShownInsteadOfThePayoutScreen() throws Exception {
        Path data = Files.createTempDirectory("server");
        // The default config gets text_payout_limit inserted right after min_payout by exact text
        // match; ads.json is copied too, because this server serves only from the temporary
        // directory.
        String config = new String(Files.readAllBytes(new File("stubs/server/data/config.json").toPath()), StandardCharsets.UTF_8);
        Files.write(data.resolve("config.json"), config.replace("\"min_payout\": 100000,",
                "\"min_payout\": 100000, \"text_payout_limit\": \"Payout from %1$s in %2$d days\",").getBytes(StandardCharsets.UTF_8));
        Files.copy(new File("stubs/server/data/ads.json").toPath(), data.resolve("ads.json"));
        AppServer limited = new AppServer(data.toFile());
        limited.start(AppServer.DEFAULT_PORT);
        try {
            MinerApp app = new MinerApp();
            app.start();
            View screen = app.open("Mining");
            screen.findViewById(R.id.button_payout).performClick();
            MinerApp.idle(200);
            // The format's placeholders are filled with the amount text and the day count.
            assertEquals("Payout from 1000 COIN in 1 days", MinerApp.toast());
            // No activity was started, so the payout screen did not open.
            assertNull(shadowOf(app.menu).getNextStartedActivity());
        } finally {
            // The limited server is stopped even when an assertion fails.
            limited.stop();
        }
    }
}
