/*
 * Job tests that run the whole app against AppServer with stub data in which the main item lists
 * ad ids and the news item an ad action. Each test picks its ads by id and reaches
 * MainMenuActivity through AppRunner. It then advances the looper with MinerApp.idle and checks
 * the banner container, the next started activity or the reward callback.
 * AdView.FAILING_AD_UNIT_IDS is static state shared across tests that makes banner loads for
 * listed units fail, so stop clears it along with stopping the server.
 */
package my.tourism.ads;

import static my.tourism.ui.settings.pin_code.PinCodeTest.serverWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import cloud.money.server.mining.R;
import my.tourism.AppRunner;
import my.tourism.mining.control.MinerApp;
import my.tourism.ui.base.BaseActivity;
import my.tourism.ui.base.SelfAdActivity;
import my.tourism.ui.main_menu_screen.MainMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

/** J9: the ads of the stub's ad list on the main menu screen (banner fallback, interstitials, rewarded). */
@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {
    private AppServer server;

    @After
    public void stop() {
        AdView.FAILING_AD_UNIT_IDS.clear();
        if (server != null) {
            server.stop();
        }
    }

    /** Serves the stub data with the main item carrying the ad ids (and the news item an ad action), runs to the main menu. */
    private Activity startWithAds(String adIds) throws Exception {
        // Each id marker comes with a copy that carries the added field. adIds is spliced between
        // the brackets as given, so callers pass ids already quoted, e.g. "admob_banner",
        // "self_banner".
        server = serverWith("\"id\": \"main\",", "\"id\": \"main\", \"ad_ids\": [" + adIds + "],",
                "\"id\": \"news\",", "\"id\": \"news\", \"ad_action\": \"open_news\",");
        Activity activity = AppRunner.startUntil(MainMenuActivity.class);
        assertTrue(activity instanceof MainMenuActivity);
        return activity;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void bannerFallsBackFromAFailingNetworkToTheNextAd() throws Exception {
        // Makes the first banner network fail so the next id, self_banner, has to take its place.
        AdView.FAILING_AD_UNIT_IDS.add("stub-banner-unit");
        Activity activity = startWithAds("\"admob_banner\", \"self_banner\"");
        // Half a second of looper time lets the banner load, fail and fall back.
        MinerApp.idle(500);
        ViewGroup bottom = activity.findViewById(R.id.ad_bottom_banner_container);
        assertNotNull(bottom.findViewById(R.id.self_banner));
        // No AdView may remain in the container after the fallback, not even hidden.
        for (int i = 0; i < bottom.getChildCount(); i++) {
            assertTrue(!(bottom.getChildAt(i) instanceof AdView));
        }
    }

    @Test
    public void bannerOfTheFirstNetworkShowsWhenItLoads() throws Exception {
        Activity activity = startWithAds("\"admob_banner\", \"self_banner\"");
        MinerApp.idle(500);
        ViewGroup bottom = activity.findViewById(R.id.ad_bottom_banner_container);
        // With no failing unit, the first listed network's AdView is the first child and the
        // container is shown.
        assertTrue(bottom.getChildAt(0) instanceof AdView);
        assertEquals(android.view.View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void interstitialShowsWhenTheScreenFinishes() throws Exception {
        Activity activity = startWithAds("\"self_finish\"");
        // Drains the intents queued during start-up so the next one read is the one caused by
        // finishing the screen.
        while (nextStarted() != null) { }
        activity.finish();
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(SelfAdActivity.class.getName(), next.getComponent().getClassName());
        // The self ad screen shows the ad's image from the server.
        SelfAdActivity ad = org.robolectric.Robolectric.buildActivity(SelfAdActivity.class, next).setup().get();
        // Polls up to 50 times, 500 ms of looper time each, because the image from the server is
        // set asynchronously.
        for (int i = 0; i < 50 && ((android.widget.ImageView) ad.findViewById(R.id.imageView)).getDrawable() == null; i++) {
            MinerApp.idle(500);
            Thread.sleep(20);
        }
        // The ad screen must stay open while it shows its image.
        assertTrue(!ad.isFinishing());
        assertNotNull(((android.widget.ImageView) ad.findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void interstitialShowsForTheAdActionOfAClickedItem() throws Exception {
        Activity activity = startWithAds("\"self_action\"");
        // Drains start-up intents so the next intent is the one the drawer click causes.
        while (nextStarted() != null) { }
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The drawer items' ids are their indices; "news" is the second item.
        nav.getMenu().performIdentifierAction(1, 0);
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(SelfAdActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rewardedAdReturnsItsRewardToTheCaller() throws Exception {
        Activity activity = startWithAds("\"admob_rewarded\"");
        MinerApp.idle(500);
        AtomicReference<Boolean> watched = new AtomicReference<>();
        // The test expects true with one rewarded id loaded. The lambda returns kotlin.Unit
        // because Java has to return a value for a Kotlin function returning Unit.
        assertTrue(((BaseActivity) activity).checkAdStatus(result -> {
            watched.set(result);
            return kotlin.Unit.INSTANCE;
        }));
        MinerApp.idle(500);
        // The callback must get TRUE, not merely be called.
        assertEquals(Boolean.TRUE, watched.get());
    }

    /** A screen asks for its full-screen ad, the ad plays out, and the screen asks again. */
    private void fullScreenAdShowsAgainAfterItPlayed(String adId) throws Exception {
        BaseActivity activity = (BaseActivity) startWithAds(adId);
        // Two rounds: the second hasAd passes only if the ad is available again after the first
        // show.
        for (int i = 0; i < 2; i++) {
            MinerApp.idle(500);
            // The message names which round failed.
            assertTrue("show " + (i + 1), activity.hasAd("screen"));
        }
    }

    @Test
    public void vungleInterstitialShowsAgainAfterItPlayed() throws Exception {
        fullScreenAdShowsAgainAfterItPlayed("\"vungle_full\"");
    }

    @Test
    public void yandexInterstitialShowsAgainAfterItWasDismissed() throws Exception {
        fullScreenAdShowsAgainAfterItPlayed("\"yandex_full\"");
    }

    @Test
    public void pageBannerStaysShownWhenOneOfItsImagesFails() throws Exception {
        Activity activity = startWithAds("\"self_page_banner\"");
        MinerApp.idle(500);
        ViewGroup bottom = activity.findViewById(R.id.ad_bottom_banner_container);
        WebView page = bottom.findViewById(R.id.webView);
        // The WebViewClient the app installed on the page banner gets a failure for an image that
        // is not the main frame, and then the page finishes.
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A minimal GET request for a sub-resource; the WebResourceError argument is passed as
        // null.
        client.onReceivedError(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("missing.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, null);
        client.onPageFinished(page, page.getUrl());
        // One failed image must not hide the banner container.
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }
}
