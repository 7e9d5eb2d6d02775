/*
 * Job tests of the bonus screen in the full app. openBonus starts AppServer and MinerApp and opens
 * Mining, then Bonus, from the drawer. The tests click rows by their text and read the balance
 * from MinerApp.wallet. Balances add up within a test, so each assertion builds on the previous
 * total. CreditTracker, TheoremReach and Pollfish are driven through static calls that grant
 * credits or make a survey available, and MinerApp.idle or settle gives the app time to process
 * them.
 */
package my.tourism.bonus.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.annotation.Config;

import stubs.server.AppServer;

/** J15: the bonus list of the config pays its tasks, rewarded video, levels, the offer wall and the two surveys into the balance. */
@RunWith(RobolectricTestRunner.class)
public class BonusListJobTest {
    private final AppServer server = new AppServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void timedTaskOfferWallAndSurveysCreditTheBalance() throws Exception {
        View screen = openBonus();
        MinerStorage wallet = MinerApp.wallet();

        // A timed task pays when its time (1 s) is up.
        MinerApp.clickRow(screen, "Daily bonus");
        // Nothing is paid at the click; settle lets the 1 s timer run out, and then 30 is
        // credited.
        assertEquals(0L, wallet.getBalance());
        MinerApp.settle();
        assertEquals(30L, wallet.getBalance());

        // Offer wall: credits granted after the wall's row was clicked reach the balance.
        MinerApp.clickRow(screen, "Offer wall");
        // 100 credits: 30 + 100 = 130.
        CreditTracker.grantCredits(100);
        MinerApp.idle(2000);
        assertEquals(130L, wallet.getBalance());

        // TheoremReach: a survey becomes available, is opened from its row and rewards 25.
        TheoremReach.setSurveyAvailable(true);
        MinerApp.idle(500);
        MinerApp.clickRow(screen, "Surveys 2");
        // 25 more: 130 + 25 = 155.
        TheoremReach.grantReward(25);
        MinerApp.idle(500);
        assertEquals(155L, wallet.getBalance());

        // Pollfish: a received survey shows its row; the click shows it and its completion pays.
        Pollfish.makeSurveyAvailable(new SurveyInfo(10));
        MinerApp.idle(500);
        // This click pays 40: 155 + 40 = 195.
        MinerApp.clickRow(screen, "Survey");
        assertEquals(195L, wallet.getBalance());
    }

    @Test
    public void rewardedVideoPaysAndItsLevelIsClaimed() throws Exception {
        View screen = openBonus();
        MinerStorage wallet = MinerApp.wallet();
        // The daily bonus pays 30 first.
        MinerApp.clickRow(screen, "Daily bonus"); // pays 30
        MinerApp.settle();

        // The ad of the miner config's ad ids is watched and its row's reward reaches the balance.
        MinerApp.clickRow(screen, "Watch a video");
        MinerApp.settle();
        // The video pays 50: 30 + 50 = 80, and its counter shows one of three.
        assertEquals(80L, wallet.getBalance());
        assertEquals(1, withText(screen, "1/3").size());

        // The hashrate reaches the next level's cost: its claim button raises the video's reward.
        withText(screen, "50 > 80").get(0).performClick();
        MinerApp.idle(1000);
        MinerApp.clickRow(screen, "Watch a video");
        MinerApp.settle();
        // The second video pays the raised reward: 80 + 80 = 160.
        assertEquals(160L, wallet.getBalance());
        // The paid click task stays off the list beside the limited video.
        assertEquals(0, withText(screen, "Daily bonus").size());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeListIsAPagerWithDotsAndArrows() throws Exception {
        View screen = openBonus();
        RecyclerView list = MinerApp.find(screen, RecyclerView.class);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        ViewGroup dots = screen.findViewWithTag("dotsContainer");
        View prev = screen.findViewWithTag("prevButton");
        View next = screen.findViewWithTag("nextButton");

        // One dot a page, the first one current; no way back from the first page.
        assertEquals(RecyclerView.HORIZONTAL, layout.getOrientation());
        // At least three items, so page 2 has both arrows visible.
        assertTrue(list.getAdapter().getItemCount() > 2);
        // One dot per item, so each item is a page.
        assertEquals(list.getAdapter().getItemCount(), dots.getChildCount());
        // The current page's dot is the enabled one.
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        // Next turns to page 2: the dot and the arrows follow.
        next.performClick();
        MinerApp.idle(1000);
        // After Next, item 1 is the first fully visible, so the pager moved exactly one page.
        assertEquals(1, layout.findFirstCompletelyVisibleItemPosition());
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    /** Starts the app and opens the bonus list from the drawer, as the main menu does. */
    private View openBonus() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        MinerApp app = new MinerApp().start();
        app.open("Mining");
        View screen = app.open("Bonus");
        MinerApp.settle();
        return screen;
    }

    /** The laid-out list's views that show the text. */
    private static List<View> withText(View screen, String text) {
        RecyclerView list = MinerApp.find(screen, RecyclerView.class);
        // Laid out at 1080x4000 so the list binds more rows than a default-size view would, and
        // their texts can be searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }
}
