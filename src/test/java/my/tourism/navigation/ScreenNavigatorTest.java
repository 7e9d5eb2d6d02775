/*
 * Checks ScreenNavigator on Action objects parsed from JSON. getFragmentClass maps an action's
 * type and path to a fragment class or null. handleExternally starts an outside intent and returns
 * true for the outer URL checked here. showScreen starts HostActivity with the fragment class as
 * an extra. No server or app launch is involved; a bare Robolectric Activity receives the started
 * intents.
 */
package my.tourism.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import my.tourism.actionlist.ActionListFragment;
import my.tourism.config.Action;
import my.tourism.news.NewsListFragment;
import my.tourism.tasks.WebViewFragment;
import my.tourism.ui.base.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The navigator's type and path rules: which actions get a screen, which go outside. */
@RunWith(RobolectricTestRunner.class)
public class ScreenNavigatorTest {
    private final ScreenNavigator navigator = new ScreenNavigator();

    private static Action action(String json) {
        // Parses through the Kotlin companion's fromJson, so each case reads as the JSON form of
        // the action.
        return Action.Companion.fromJson(json);
    }

    @Test
    public void typeAndPathPickTheScreen() {
        assertEquals(NewsListFragment.class, navigator.getFragmentClass(action("{\"type\":\"navigate\",\"path\":\"news\"}")));
        // An unknown navigate path yields null, and so does the url action without is_inner_url
        // below.
        assertNull(navigator.getFragmentClass(action("{\"type\":\"navigate\",\"path\":\"nowhere\"}")));
        assertEquals(ActionListFragment.class, navigator.getFragmentClass(action("{\"type\":\"list\",\"path\":\"list.json\"}")));
        assertEquals(WebViewFragment.class, navigator.getFragmentClass(action("{\"type\":\"url\",\"path\":\"a.html\",\"is_inner_url\":true}")));
        assertNull(navigator.getFragmentClass(action("{\"type\":\"url\",\"path\":\"http://example.com/\"}")));
    }

    @Test
    public void outerUrlGoesOutsideAndScreenActionsOpenInTheHost() {
        // setup drives a plain Activity through create, start and resume so that it can start
        // other activities.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Action outer = action("{\"type\":\"url\",\"path\":\"http://example.com/\"}");
        assertTrue(navigator.handleExternally(activity, outer));
        // The activity's shadow records started intents in order, and each getNextStartedActivity
        // takes the next one.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/", view.getDataString());

        Action inner = action("{\"type\":\"url\",\"path\":\"a.html\",\"is_inner_url\":true,\"text\":\"Page\"}");
        // An inner URL is not handled outside, so it goes to showScreen, which must start
        // HostActivity with WebViewFragment under the "EXTRA_FRAGMENT_CLASS" extra.
        assertFalse(navigator.handleExternally(activity, inner));
        navigator.showScreen(activity, inner, false, null, true);
        Intent host = shadowOf(activity).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), host.getComponent().getClassName());
        assertEquals(WebViewFragment.class, host.getSerializableExtra("EXTRA_FRAGMENT_CLASS"));
    }
}
