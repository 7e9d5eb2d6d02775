/*
 * Tests of the campaign rules. Condition is parsed from JSON by Gson and matched against an
 * AccountStats that holds only a balance or per-offer revenue. TaskSender is tested against the
 * local AppServer, which is started only after a first send has failed. The server is stopped
 * after each test.
 */
package my.tourism.campaign;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import my.tourism.mining.control.MinerApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

/** The campaign rules the tasks rest on: Condition's comparisons and groups, and TaskSender's retry. */
@RunWith(RobolectricTestRunner.class)
public class CampaignRulesTest {
    private final AppServer server = new AppServer();

    @After
    public void stop() {
        server.stop();
    }

    private static boolean matches(String condition, AccountStats stats) {
        return new Gson().fromJson(condition, Condition.class).matches(stats);
    }

    private static AccountStats balance(long balance) {
        AccountStats stats = new AccountStats();
        stats.setBalance(balance);
        return stats;
    }

    /** For balances 9, 10 and 11 against value 10: which match, per should_be (none = 1). */
    @Test
    public void shouldBeComparesTheStatWithTheValue() {
        // Each row gives a should_be value and the expected match for balances 9, 10 and 11
        // against a value of 10. From the table: -2 is less than, -1 at most, 0 equal, 1 at least,
        // 2 greater, an absent should_be acts as 1, and 3 matches nothing.
        String[][] table = {{"-2", "TFF"}, {"-1", "TTF"}, {"0", "FTF"}, {"1", "FTT"}, {"2", "FFT"}, {null, "FTT"}, {"3", "FFF"}};
        for (String[] row : table) {
            String condition = "{\"type\": \"balance\", \"value\": 10"
                    + (row[0] == null ? "" : ", \"should_be\": " + row[0]) + "}";
            StringBuilder got = new StringBuilder();
            for (long stat = 9; stat <= 11; stat++) {
                got.append(matches(condition, balance(stat)) ? 'T' : 'F');
            }
            // The condition text is the failure message, so a failing row names itself.
            assertEquals(condition, row[1], got.toString());
        }
    }

    @Test
    public void orNeedsOneChildAndAndNeedsAll() {
        String low = "{\"type\": \"balance\", \"value\": 5}";
        String high = "{\"type\": \"balance\", \"value\": 50}";
        // At balance 10, low (value 5) matches through the default at-least test and high (value
        // 50) does not.
        AccountStats stats = balance(10);
        assertEquals(true, matches("{\"OR\": [" + high + ", " + low + "]}", stats));
        assertEquals(false, matches("{\"OR\": [" + high + "]}", stats));
        assertEquals(true, matches("{\"AND\": [" + low + ", " + low + "]}", stats));
        assertEquals(false, matches("{\"AND\": [" + low + ", " + high + "]}", stats));
        // Empty AND and OR lists do not match.
        assertEquals(false, matches("{\"AND\": [], \"OR\": []}", stats));
        // a group that fails leaves the node's own test
        assertEquals(true, matches("{\"AND\": [" + high + "], \"type\": \"balance\", \"value\": 5}", stats));
    }

    @Test
    public void offerRevenueWithoutIdIsTheSumOfAllOffers() {
        AccountStats stats = new AccountStats();
        // With no revenue map set the sum is 0, so a value of 7 fails and a value of 0 matches.
        String sumIs7 = "{\"type\": \"offer_revenue\", \"value\": 7, \"should_be\": 0}";
        assertEquals(false, matches(sumIs7, stats));
        assertEquals(true, matches("{\"type\": \"offer_revenue\", \"value\": 0, \"should_be\": 0}", stats));
        Map<String, Long> revenue = new HashMap<>();
        revenue.put("a", 3L);
        revenue.put("b", 4L);
        stats.setOfferRev(revenue);
        // Without an id the sum 3 + 4 = 7 is compared; with id a only its 3 is compared.
        assertEquals(true, matches(sumIs7, stats));
        assertEquals(true, matches("{\"id\": \"a\", \"type\": \"offer_revenue\", \"value\": 3, \"should_be\": 0}", stats));
        // An id with no entry does not match even a value of 0, so a missing offer is not taken as
        // zero.
        assertEquals(false, matches("{\"id\": \"c\", \"type\": \"offer_revenue\", \"value\": 0, \"should_be\": 0}", stats));
    }

    @Test
    public void aFailedSendKeepsTheTaskAtTheHeadAndIsRetried() throws Exception {
        // params index 1, "c1", is the value expected in task a's %s, giving name=a&click=c1.
        Campaign campaign = new Gson().fromJson("{\"name\": \"summer\", \"tasks_completed\": ["
                + "{\"name\": \"a\", \"url\": \"ref/task?name=a&click=%s\"}, {\"name\": \"b\", \"url\": \"ref/task?name=b\"}],"
                + " \"params\": [\"\", \"c1\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\", \"\"]}",
                Campaign.class);
        CampaignTask a = campaign.getTasksCompleted().get(0);
        int[] updates = {0};
        // The callback is a Kotlin function type, so it must return Unit; updates counts the
        // successful sends.
        TaskSender sender = new TaskSender(() -> { updates[0]++; return kotlin.Unit.INSTANCE; });

        // The server is not started yet, so this send fails: task a stays at the head and the
        // callback is not called.
        sender.setCampaignAndSend(campaign);
        MinerApp.settle();
        assertEquals(a, campaign.getTasksCompleted().get(0));
        assertEquals(0, updates[0]);

        server.start(AppServer.DEFAULT_PORT);
        // The retry sends only a within this settle; it moves to the sent list and the callback
        // runs once.
        sender.sendNextTask();
        MinerApp.settle();
        assertEquals(Collections.singletonList("name=a&click=c1"), server.referrals.completedTasks);
        assertEquals(Collections.singletonList(a), campaign.getTasksSent());
        assertEquals(1, updates[0]);
    }
}
