/*
 * Checks AdPrefs through ads built from JSON with Gson, so each ad carries only the fields a test
 * names. filterVisible is called repeatedly on the same list because each call is one impression,
 * which the skip counters consume. recordShow and recordClick feed the skip and hide rules.
 */
package my.tourism.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import my.tourism.config.AdConfig;
import my.tourism.config.AdModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The frequency rules of AdPrefs (collections, skip counts, hide deadlines) and the priority order. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private final AdPrefs prefs = new AdPrefs(RuntimeEnvironment.getApplication());

    private static AdModel ad(String json) {
        return new Gson().fromJson(json, AdModel.class);
    }

    private static List<String> ids(List<AdModel> ads) {
        List<String> ids = new ArrayList<>();
        for (AdModel ad : ads) {
            ids.add(ad.getId());
        }
        return ids;
    }

    @Test
    public void aNewCollectionIsSkippedForItsFirstImpressions() {
        // With skip_for_new 2, the first two calls hide the ad and the third shows it.
        AdModel ad = ad("{\"id\": \"a\", \"collection\": \"c\", \"skip_for_new\": 2}");
        assertTrue(prefs.filterVisible(Arrays.asList(ad)).isEmpty());
        assertTrue(prefs.filterVisible(Arrays.asList(ad)).isEmpty());
        assertEquals(Arrays.asList("a"), ids(prefs.filterVisible(Arrays.asList(ad))));
    }

    @Test
    public void theFirstAdOfACollectionDecidesAndAdsWithoutCollectionAreDropped() {
        // Only the first ad's skip_for_new of 1 governs collection c, so b is hidden on the first
        // call as well and both show on the second. x has no collection and never appears.
        AdModel first = ad("{\"id\": \"a\", \"collection\": \"c\", \"skip_for_new\": 1}");
        AdModel second = ad("{\"id\": \"b\", \"collection\": \"c\"}");
        AdModel loose = ad("{\"id\": \"x\"}");
        assertTrue(prefs.filterVisible(Arrays.asList(first, second, loose)).isEmpty());
        assertEquals(Arrays.asList("a", "b"), ids(prefs.filterVisible(Arrays.asList(first, second, loose))));
    }

    @Test
    public void aShowSkipsAndHidesTheNamedCollections() {
        AdModel shown = ad("{\"id\": \"s\", \"collection\": \"s\", \"skip_collections\": [\"k\"], \"skip_on_show\": 1,"
                + " \"hide_collections\": [\"h\"], \"hide_on_show_time\": 60000}");
        AdModel skipped = ad("{\"id\": \"k\", \"collection\": \"k\"}");
        AdModel hidden = ad("{\"id\": \"h\", \"collection\": \"h\"}");
        // Before any show, both ads are visible.
        assertEquals(2, prefs.filterVisible(Arrays.asList(skipped, hidden)).size());
        // After the show, k is skipped for one call (skip_on_show 1) and then returns, while h
        // stays hidden because its 60000 ms deadline has not passed.
        prefs.recordShow(shown);
        assertTrue(prefs.filterVisible(Arrays.asList(skipped, hidden)).isEmpty());
        assertEquals(Arrays.asList("k"), ids(prefs.filterVisible(Arrays.asList(skipped, hidden))));
    }

    @Test
    public void hideDeadlinesAreCappedByMaxHideTime() {
        // A max_hide_time of 0 caps the click's 60000 ms hide to nothing, so h is visible right
        // after the click.
        prefs.saveAdConfig(new Gson().fromJson("{\"max_hide_time\": 0}", AdConfig.class));
        AdModel clicked = ad("{\"id\": \"h\", \"collection\": \"h\", \"hide_collections\": [\"h\"], \"hide_on_click_time\": 60000}");
        prefs.recordClick(clicked);
        assertEquals(Arrays.asList("h"), ids(prefs.filterVisible(Arrays.asList(clicked))));
    }

    @Test
    public void visibleAdsComeInDescendingPriority() {
        // Each ad has its own collection, so none hides another and only priority decides the
        // order.
        List<AdModel> ads = Arrays.asList(
                ad("{\"id\": \"low\", \"collection\": \"1\", \"priority\": 1}"),
                ad("{\"id\": \"high\", \"collection\": \"2\", \"priority\": 3}"),
                ad("{\"id\": \"mid\", \"collection\": \"3\", \"priority\": 2}"));
        assertEquals(Arrays.asList("high", "mid", "low"), ids(prefs.filterVisible(ads)));
    }
}
