package my.tourism.campaign;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import my.tourism.app.TourismApplication;
import my.tourism.miner.MinerStorage;
import my.tourism.mining.control.MinerApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;
import unnamed.InstallReferrerTracker;

/**
 * J16 campaign tasks: the stored install referrer names the campaign, a screen's pause starts the
 * campaign manager, and a task whose condition becomes true after a balance change is reported to
 * its URL once.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignTaskTest {
    private final AppServer server = new AppServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void taskMetByABalanceChangeIsSentToItsUrl() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        MinerApp app = new MinerApp().start();
        ((TourismApplication) app.menu.getApplication()).getPreferences()
                .setReferer(InstallReferrerTracker.INSTANCE.toJsonParams("acn=summer&acn1=c42"));
        app.open("Mining");
        MinerApp.settle();
        MinerStorage wallet = MinerApp.wallet();

        wallet.setBalance(4999L);
        MinerApp.settle();
        assertEquals(Collections.emptyList(), server.referrals.completedTasks);
        wallet.setBalance(5000L);
        MinerApp.settle();
        wallet.setBalance(6000L);
        app.open("Referrals");
        MinerApp.settle();
        assertEquals(Collections.singletonList("name=rich&click=c42"), server.referrals.completedTasks);
    }
}
