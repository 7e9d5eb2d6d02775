package my.tourism.campaign;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import my.tourism.miner.MinerStorage;
import my.tourism.mining.control.MinerApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

/**
 * J16 campaign tasks: the campaign the brief names is loaded, and a task whose condition becomes
 * true after a balance change is reported to its URL once. Nothing in the app starts
 * CampaignManager yet (see the report), so the test starts it as its caller would.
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
        new MinerApp().start().open("Mining");
        MinerStorage wallet = MinerApp.wallet();
        Campaign[] saved = new Campaign[1];
        CampaignManager manager = new CampaignManager(c -> { saved[0] = c; return kotlin.Unit.INSTANCE; },
                () -> saved[0],
                () -> CampaignBrief.Companion.parseBrief("{\"acn\": \"summer\", \"acn1\": \"c42\"}"));
        manager.start("campaign/%s.json");
        MinerApp.settle();
        assertEquals("summer", saved[0].getName());

        wallet.setBalance(4999L);
        MinerApp.settle();
        assertEquals(Collections.emptyList(), server.referrals.completedTasks);
        wallet.setBalance(5000L);
        MinerApp.settle();
        wallet.setBalance(6000L);
        MinerApp.settle();
        assertEquals(Collections.singletonList("name=rich&click=c42"), server.referrals.completedTasks);
    }
}
