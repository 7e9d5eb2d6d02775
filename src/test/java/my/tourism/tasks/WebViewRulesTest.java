/*
 * Checks how the WebViewFragment's WebViewClient applies the URL rules from an Action parsed from
 * JSON. The host activity is built with the fragment's intent, and the test reads the client from
 * the shadow WebView. It then calls shouldOverrideUrlLoading for each kind of URL. An ordinary URL
 * is left to load, and a blocked URL is swallowed. An app URL is started outside as ACTION_VIEW. A
 * stop URL finishes the screen with RESULT_OK and a result intent holding the matching rule.
 */
package my.tourism.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cloud.money.server.mining.R;
import my.tourism.config.Action;
import my.tourism.config.SpecialUrlRules;
import my.tourism.ui.base.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The web view's url rules: blocked urls are not loaded, app urls go outside, stop urls close the screen with the rule. */
@RunWith(RobolectricTestRunner.class)
public class WebViewRulesTest {

    @Test
    public void urlRulesDecideWhatALinkDoes() {
        // The rules match by substring for blocked URLs, by prefix for app URLs, and by exact
        // match for stop URLs, with success set on the stop rule.
        Action action = Action.Companion.fromJson("{\"type\":\"url\",\"is_inner_url\":true,\"text\":\"Site\","
                + "\"path\":\"http://127.0.0.1:8765/index.html\","
                + "\"blocked_urls\":{\"contains\":[\"/ads/\"]},"
                + "\"app_urls\":{\"starts_with\":[\"http://127.0.0.1:8765/app\"]},"
                + "\"stop_urls\":[{\"exact\":[\"http://127.0.0.1:8765/done\"],\"success\":true}]}");
        Intent intent = WebViewFragment.Companion.createIntent(RuntimeEnvironment.getApplication(), action, null);
        Activity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        WebView web = host.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Creating the screen loads the action's path.
        assertEquals("http://127.0.0.1:8765/index.html", shadowOf(web).getLastLoadedUrl());

        // false means the WebView goes on to load the page itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/page.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/ads/banner.html"));
        // The blocked URL returned true and was not loaded, so the last loaded URL is still the
        // start page.
        assertEquals("http://127.0.0.1:8765/index.html", shadowOf(web).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/app?id=1"));
        // The app URL is handed to an outside activity instead of the WebView.
        Intent outside = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://127.0.0.1:8765/app?id=1", outside.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/done"));
        assertTrue(host.isFinishing());
        ShadowActivity shadow = shadowOf(host);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The stop rule that matched can be read back from the result intent with fromIntent.
        SpecialUrlRules rule = SpecialUrlRules.Companion.fromIntent(shadow.getResultIntent());
        assertNotNull(rule);
        assertEquals("http://127.0.0.1:8765/done", rule.getExact().get(0));
    }
}
