/*
 * Robolectric tests of the bonus list's offer rules, driven through a BonusPresenter and the
 * wallet of a fresh MiningDependencies. Each test must call offers first, because it writes the
 * JSON config into the session and only then creates deps, wallet and presenter, so they read that
 * config. load takes the first list the presenter's model emits, keyed by offer id. commitPending
 * reads the pending reward and then commits it. The tests then check balances, bonuses, waits and
 * which rows are listed.
 */
package my.tourism.bonus.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import my.tourism.app.SessionStore;
import my.tourism.config.AppConfig;
import my.tourism.miner.MinerStorage;
import my.tourism.mining.control.MiningDependencies;
import my.tourism.offer.model.BonusRecord;
import my.tourism.offer.model.Offer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The offer rules of the bonus list (periods, time until available, visibility, levels, percent and count
 * rewards) and the pending install, click and invite states, through the presenters the bonus list uses.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferRulesTest {
    /**
     * 86400000 ms is one day, so PERIOD is twelve hours; the video test expects its lock to last
     * until the end of this period.
     */
    private static final long PERIOD = 86400000L / 2;
    private final Context context = RuntimeEnvironment.getApplication();
    private MiningDependencies deps;
    private MinerStorage wallet;
    private BonusPresenter presenter;

    /** Puts the offers into the session's miner config, as the app config brings them. */
    private void offers(String json) {
        // user_days 5 is the value the min_days and max_days gates are tested against: min_days 6
        // hides an offer, min_days 5 with max_days 5 keeps it.
        new SessionStore(context).setSession(new Gson().fromJson(
                "{\"user_days\": 5, \"data\": {\"miner\": {\"bonuses\": [" + json + "]}}}", AppConfig.class));
        deps = new MiningDependencies();
        wallet = deps.getWallet();
        presenter = new BonusPresenter();
    }

    /** The rows a list load shows, by offer id. */
    private Map<String, BonusRecord> load() throws InterruptedException {
        // first() takes only the first list emitted. The loop idles the main looper up to 250
        // times 20 ms, about 5 s of real time, until it arrives; if nothing comes, items stays
        // null and the loop below throws.
        AtomicReference<java.util.List<BonusRecord>> items = new AtomicReference<>();
        presenter.getModel().getItems().first().subscribe(items::set);
        for (int i = 0; i < 250 && items.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A LinkedHashMap keeps the emitted order, which the gates test compares as a key list; a
        // duplicate id would keep the last record.
        Map<String, BonusRecord> rows = new LinkedHashMap<>();
        for (BonusRecord record : items.get()) {
            rows.put(record.getTask().getId(), record);
        }
        return rows;
    }

    /** What the list shows as pending on its next load, then commits. */
    private long commitPending() {
        // The order matters: the pending amount is read after clear and before setActive(false)
        // commits it. A second call with nothing new returns 0, as the install, click and invite
        // checks expect.
        presenter.clear();
        long pending = presenter.getAccumulated();
        presenter.setActive(false);
        return pending;
    }

    /** The row's wait as it counts it down. */
    private long waitOf(Offer offer) {
        // The wait is the row's available time minus the wallet's time offset. With offset 5000
        // and the clock 1000 ms into a period, the locked wait is PERIOD - 6000 = 43194000.
        return BonusRecord.Companion.createTaskView(presenter.getStats(), offer, wallet, null).getAvailableTime()
                - wallet.getTimeOffset();
    }

    private void install(String packageName, boolean installed) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        if (installed) {
            shadowOf(context.getPackageManager()).installPackage(info);
        } else {
            shadowOf(context.getPackageManager()).deletePackage(packageName);
        }
    }

    @Test
    public void aRewardedVideoLocksForTheRestOfItsPeriodAfterItsCountOfViews() throws Exception {
        offers("{\"id\": \"7\", \"type\": \"rewarded_video\", \"balance\": 10, \"times_a_day\": 2, \"show_timer\": true,"
                + " \"rewarded_data\": {\"count\": 2}}");
        Offer video = load().get("7").getTask();
        // now is exactly 100 periods plus 1000 ms, so 1000 ms of the current period have passed.
        wallet.setTimeOffset(5000);
        long now = 100 * PERIOD + 1000;
        video.setTimeAndDay(now, wallet);

        // With times_a_day 2 and count 2, the first view pays 10 and leaves the offer open; the
        // second pays 20 in total and locks it.
        presenter.collect(video);
        assertEquals(10L, wallet.getBalance());
        assertTrue(waitOf(video) <= 0);

        presenter.collect(video);
        assertEquals(20L, wallet.getBalance());
        assertEquals(PERIOD - 1000 - 5000, waitOf(video));

        // One period later the same offer is open again.
        video.setTimeAndDay(now + PERIOD, wallet);
        assertTrue(waitOf(video) <= 0);
    }

    @Test
    public void offersOutsideTheirGatesAreNotListed() throws Exception {
        String survey = "\"type\": \"theoremreach\", \"theoremreach_data\": {\"app_id\": \"t\"}";
        // Expected to be hidden: "device" by for_device false, "refs" by only_refs naming another
        // referrer, "later" by min_days 6 against user_days 5, and "no_app", a pollfish offer with
        // empty data.
        offers("{\"id\": \"device\", " + survey + ", \"for_device\": false},"
                + "{\"id\": \"refs\", " + survey + ", \"only_refs\": [\"other\"]},"
                + "{\"id\": \"later\", " + survey + ", \"min_days\": 6},"
                + "{\"id\": \"today\", " + survey + ", \"min_days\": 5, \"max_days\": 5},"
                + "{\"id\": \"no_app\", \"type\": \"pollfish\", \"pollfish_data\": {}},"
                + "{\"id\": \"clicked\", \"type\": \"click\"},"
                + "{\"id\": \"click\", \"type\": \"click\"}");
        // The wallet's last click id hides the click offer with that id; this must be set before
        // load.
        wallet.setLastClickId("clicked");
        assertEquals(java.util.Arrays.asList("today", "click"), new ArrayList<>(load().keySet()));
    }

    @Test
    public void levelRewardsReplaceTheOffersAndAClaimMovesToTheNextLevel() throws Exception {
        // The udl levels replace the base balance of 5: level one pays 20 until the hashrate
        // reaches its nextCost of 100, level two pays 40.
        offers("{\"id\": \"lv\", \"type\": \"click\", \"category\": \"task\", \"level_type\": \"hashrate\", \"balance\": 5,"
                + " \"udl\": [{\"cost\": 0, \"nextCost\": 100, \"balance\": 20}, {\"cost\": 100, \"nextCost\": 300, \"balance\": 40}]}");
        Offer offer = load().get("lv").getTask();
        assertEquals(Long.valueOf(20), offer.calculateBalanceReward(wallet));
        // At hashrate 0 the offer stays at level one, below nextCost 100.
        assertFalse(offer.upgradeLevel(wallet, deps.getPreferences()));

        wallet.setCloudHashrate(150);
        // 150 reaches nextCost 100, so the claim moves the offer to level two, where the progress
        // expected is 250.
        assertTrue(offer.upgradeLevel(wallet, deps.getPreferences()));
        assertEquals(Long.valueOf(40), offer.calculateBalanceReward(wallet));
        assertEquals(Integer.valueOf(250), offer.calculateProgress(wallet));
        // A fresh load still shows level two, so the claimed level is kept outside the Offer
        // object.
        assertEquals(Long.valueOf(40), load().get("lv").getTask().calculateBalanceReward(wallet));
    }

    @Test
    public void upgradesScaleOrFloorRewardsAndReferrersGetCountAndPercentRewards() throws Exception {
        offers("{\"id\": \"pct\", \"type\": \"click\", \"category\": \"speed\", \"is_percent\": true, \"balance\": 50},"
                + "{\"id\": \"floor\", \"type\": \"click\", \"category\": \"speed\", \"balance\": 50},"
                + "{\"id\": \"video\", \"type\": \"rewarded_video\", \"balance\": 10, \"rc\": 2, \"rcr\": 7},"
                + "{\"id\": \"wall\", \"type\": \"offertoro\", \"rp\": 10, \"offertoro_data\": {\"app_id\": \"1\", \"app_key\": \"k\"}}");
        // The speed series is at 150. With is_percent the expected reward is 50 percent of 150,
        // which is 75; without it the expected reward is 150 instead of the offer's 50.
        wallet.setSeriesValue("speed", 150);
        Map<String, BonusRecord> rows = load();
        assertEquals(Long.valueOf(75), rows.get("pct").getTask().calculateBalanceReward(wallet));
        assertEquals(Long.valueOf(150), rows.get("floor").getTask().calculateBalanceReward(wallet));

        // Rewards of a referred user: every rc-th view adds rcr, other credits rp percent.
        wallet.saveRefCode("abc123");
        // With rc 2 and rcr 7 the first view adds no bonus and the second adds 7.
        presenter.collect(rows.get("video").getTask());
        assertEquals(0L, wallet.getBonus());
        presenter.collect(rows.get("video").getTask());
        assertEquals(7L, wallet.getBonus());
        // rp 10 credits 10 percent of 250, which is 25, so the bonus goes from 7 to 32.
        wallet.trackSpend(250L, rows.get("wall").getTask());
        assertEquals(32L, wallet.getBonus());
    }

    @Test
    public void installClickAndInviteTasksWaitThenCommitTheirRewardsOnce() throws Exception {
        // balance_min and balance_max are both 70, so the install reward is fixed at 70.
        offers("{\"id\": \"app\", \"type\": \"app_direct\", \"balance_min\": 70, \"balance_max\": 70,"
                + " \"app_data\": {\"id\": \"com.example.partner\", \"keep_days\": 3}},"
                + "{\"id\": \"daily\", \"type\": \"click\", \"balance\": 30},"
                + "{\"id\": \"inv\", \"type\": \"invite\", \"balance\": 40, \"invite_data\": {\"count\": 2}}");
        Map<String, BonusRecord> rows = load();

        // Install: clicked, paid once the app is there, taken back when it goes before keep_days.
        presenter.addItem(rows.get("app"));
        // The row was clicked but the package is not installed yet, so nothing is pending.
        assertEquals(0L, commitPending());
        install("com.example.partner", true);
        assertEquals(70L, commitPending());
        assertEquals(70L, wallet.getBalance());
        assertEquals(0L, commitPending());
        // Removing the app within keep_days 3 takes the 70 back, leaving a balance of 0.
        install("com.example.partner", false);
        assertEquals(-70L, commitPending());
        assertEquals(0L, wallet.getBalance());

        // Click: paid after its row was clicked, once.
        presenter.addItem(rows.get("daily"));
        assertEquals(30L, commitPending());
        assertEquals(0L, commitPending());

        // Invite: paid when the server's referral count reaches the count, once.
        deps.getPreferences().setIdRefCount(1);
        assertEquals(0L, commitPending());
        deps.getPreferences().setIdRefCount(2);
        assertEquals(40L, commitPending());
        assertEquals(0L, commitPending());
        // Install 70 minus 70, plus click 30, plus invite 40 gives 70.
        assertEquals(70L, wallet.getBalance());
    }
}
