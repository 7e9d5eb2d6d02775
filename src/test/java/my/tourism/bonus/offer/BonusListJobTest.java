package my.tourism.bonus.offer;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.offertoro.sdk.CreditTracker;
import com.pollfish.Pollfish;
import com.pollfish.SurveyInfo;
import theoremreach.com.theoremreach.TheoremReach;

import my.tourism.miner.MinerStorage;
import my.tourism.mining.control.MinerApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

/** J15: the bonus list of the config pays its tasks, the offer wall and the two surveys into the balance. */
@RunWith(RobolectricTestRunner.class)
public class BonusListJobTest {
    private final AppServer server = new AppServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void bonusTasksOfferWallAndSurveysCreditTheBalance() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        MinerApp app = new MinerApp().start();
        app.open("Mining");
        View screen = app.open("Bonus");
        MinerApp.settle();
        MinerStorage wallet = MinerApp.wallet();

        MinerApp.clickRow(screen, "Daily bonus");
        assertEquals(30L, wallet.getBalance());

        // Offer wall: credits granted after the wall's row was clicked reach the balance.
        MinerApp.clickRow(screen, "Offer wall");
        CreditTracker.grantCredits(100);
        MinerApp.idle(2000);
        assertEquals(130L, wallet.getBalance());

        // TheoremReach: a survey becomes available, is opened from its row and rewards 25.
        TheoremReach.setSurveyAvailable(true);
        MinerApp.idle(500);
        MinerApp.clickRow(screen, "Surveys 2");
        TheoremReach.grantReward(25);
        MinerApp.idle(500);
        assertEquals(155L, wallet.getBalance());

        // Pollfish: a received survey shows its row; the click shows it and its completion pays.
        Pollfish.makeSurveyAvailable(new SurveyInfo(10));
        MinerApp.idle(500);
        MinerApp.clickRow(screen, "Survey");
        assertEquals(195L, wallet.getBalance());
    }
}
