/*
 * Drives the app from the main menu through AppSession and checks where drawer items, main-screen
 * buttons, pager touches, both bottom menus and action-list rows lead. shown reads the fragment in
 * R.id.container and title reads the toolbar. Intents that leave the app are read from
 * Robolectric's shadow application, whose getNextStartedActivity hands back each recorded intent
 * in turn. Most tests use the session's app and stop its server in stop; the pager test makes its
 * own server and AppRunner and stops that server itself.
 */
package my.tourism.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import cloud.money.server.mining.R;
import my.tourism.AppRunner;
import my.tourism.actionlist.ActionListFragment;
import my.tourism.feedback.FeedbackFragment;
import my.tourism.main.MainFragment;
import my.tourism.promotion.PromotionListFragment;
import my.tourism.news.NewsListFragment;
import my.tourism.tasks.WebViewFragment;
import my.tourism.ui.accept.ActionAcceptFragment;
import my.tourism.ui.base.HostActivity;
import my.tourism.ui.contacts.ContactsFragment;
import my.tourism.ui.main_menu_screen.MainMenuActivity;
import my.tourism.ui.settings.pin_code.PinCodeTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

/** Navigation from the main menu (J2, J4, J5, J6, J7): each drawer item opens its screen, back returns. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own session
     * and server.
     */
    private final AppSession session = new AppSession();

    @After
    public void stop() {
        session.stop();
    }

    static Fragment shown(Activity activity) {
        // Uses the platform FragmentManager of android.app.Fragment and gives null when the
        // container is empty.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    static String title(Activity activity) {
        // String.valueOf turns a missing title into the text "null", so a comparison fails with a
        // readable message instead of throwing.
        return String.valueOf(activity.<Toolbar>findViewById(R.id.toolbar).getTitle());
    }

    static View viewWithText(View root, String text) {
        return NavigationTestViews.viewWithText(root, text);
    }

    static void click(View root, String text) {
        View view = viewWithText(root, text);
        // The message names the searched text, so a failed lookup shows which view is missing.
        assertNotNull("no view " + text, view);
        NavigationTestViews.click(view);
    }

    /** J2: drawer items open their screens in the container with their header; back returns to the main item. */
    @Test
    public void drawerItemsOpenTheirScreensAndBackReturnsToMain() throws Exception {
        Activity menu = session.start();
        assertTrue(shown(menu) instanceof MainFragment);
        // Each row pairs a drawer title with the fragment class it must show, and the toolbar
        // title must equal the drawer title. The two BottomMenuFragment classes come from
        // different packages.
        Object[][] items = {
                {"News", NewsListFragment.class}, {"Offers", ActionListFragment.class}, {"Site", WebViewFragment.class},
                {"Tabs", my.tourism.bottommenu.BottomMenuFragment.class},
                {"Sections", my.tourism.ui.bottom_menu.BottomMenuFragment.class}};
        for (Object[] item : items) {
            session.openDrawerItem(menu, (String) item[0]);
            assertEquals(item[1], shown(menu).getClass());
            assertEquals(item[0], title(menu));
            // Back is pressed and then settled so the change is applied before the checks; every
            // item must return to MainFragment titled "Main".
            menu.onBackPressed();
            session.settle();
            assertTrue(item[0] + " back", shown(menu) instanceof MainFragment);
            assertEquals("Main", title(menu));
        }
    }

    /** J2: share, app and message leave the screen as it is and go outside or to a dialog. */
    @Test
    public void shareAppAndMessageGoOutsideTheApp() throws Exception {
        Activity menu = session.start();
        session.openDrawerItem(menu, "About");
        // The dialog text also serves as the assertion message, so a failure shows what the dialog
        // said.
        assertTrue(AppRunner.latestDialogText(), AppRunner.latestDialogText().contains("About"));
        assertTrue(shown(menu) instanceof MainFragment);

        // No settle follows, because the check only reads the intent already recorded as started.
        menu.<com.google.android.material.navigation.NavigationView>findViewById(R.id.nav_view).getMenu()
                .performIdentifierAction(indexOf(menu, "Share"), 0);
        // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT, which the next line
        // checks.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        menu.<com.google.android.material.navigation.NavigationView>findViewById(R.id.nav_view).getMenu()
                .performIdentifierAction(indexOf(menu, "Other app"), 0);
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("market://details?id=com.example.otherapp", app.getDataString());
        // Neither item may replace the fragment in the container.
        assertTrue(shown(menu) instanceof MainFragment);
    }

    /**
     * Returns the item id, not its position, because performIdentifierAction takes an id; an
     * unknown title fails with the title as its message.
     */
    static int indexOf(Activity menu, String title) {
        android.view.Menu items = menu.<com.google.android.material.navigation.NavigationView>findViewById(R.id.nav_view).getMenu();
        for (int i = 0; i < items.size(); i++) {
            if (title.contentEquals(items.getItem(i).getTitle())) {
                return items.getItem(i).getItemId();
            }
        }
        throw new AssertionError(title);
    }

    /** J2: the "rate" header shows the crypto prices of the price server. */
    @Test
    public void rateItemTitleShowsCryptoPrices() throws Exception {
        Activity menu = session.start();
        session.openDrawerItem(menu, "Rates");
        // The title changes some time after the item opens, so the loop keeps settling until "BTC"
        // appears or 10000 ms of wall-clock time pass; the checks below then print the last title.
        long end = System.currentTimeMillis() + 10000;
        while (!title(menu).contains("BTC") && System.currentTimeMillis() < end) {
            session.settle();
        }
        assertTrue(title(menu), title(menu).contains("BTC: $ 43"));
        assertTrue(title(menu), title(menu).contains("ZEC: $ 30"));
    }

    /** J5: the main screen's share button shares; a main-screen button opens its screen in the main menu; back returns. */
    @Test
    public void mainButtonOpensItsScreenAndBackReturns() throws Exception {
        Activity menu = session.start();
        // The share button is found by its tag inside the main fragment's view.
        shown(menu).getView().findViewWithTag("share_button").performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // click climbs from the text to the first parent with a click listener, so a button row is
        // clicked even when its label has no listener of its own.
        click(shown(menu).getView(), "Contacts");
        session.settle();
        assertTrue(shown(menu) instanceof ContactsFragment);
        assertEquals("Contacts", title(menu));
        menu.onBackPressed();
        session.settle();
        assertTrue(shown(menu) instanceof MainFragment);
    }

    /** J5: a tap on the pager opens its page; a touch that the screen's parent takes over (cancel) opens nothing. */
    @Test
    public void pagerOpensItsPageOnATapButNotOnACancelledTouch() throws Exception {
        // serverWith gets the empty pager entry and a pager with one page whose action navigates
        // to news.
        AppServer server = PinCodeTest.serverWith("\"pager\": []", "\"pager\": [{\"id\": \"page\", \"type\": \"navigate\", \"path\": \"news\", \"text\": \"News page\"}]");
        // The finally block stops this server even when an assertion fails.
        try {
            AppRunner app = new AppRunner();
            app.launch();
            Activity menu = app.runUntil(MainMenuActivity.class, 20000);
            View pager = shown(menu).getView().findViewById(R.id.viewPager);
            // DOWN followed by CANCEL is a touch the parent took over, and the activity must still
            // be MainMenuActivity afterwards.
            touch(pager, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL);
            assertTrue(app.runUntil(null, 1500) instanceof MainMenuActivity);
            // DOWN then UP at the same point is a tap, which must put NewsListFragment into the
            // container.
            touch(pager, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
            assertTrue(shown(app.runUntil(null, 1500)) instanceof NewsListFragment);
        } finally {
            server.stop();
        }
    }

    private static void touch(View view, int... actions) {
        for (int action : actions) {
            // Every event lands at the centre, width/2 and height/2, with down and event time 0
            // and no meta state; a 1000x400 pager, for example, is touched at (500, 200).
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        }
    }

    /** J6: both bottom menus show the tab that is clicked. */
    @Test
    public void bottomMenusSwitchTabs() throws Exception {
        Activity menu = session.start();
        session.openDrawerItem(menu, "Tabs");
        Fragment tabs = shown(menu);
        // The tab content lives in R.id.bottom_menu_container of the tabs fragment's child
        // FragmentManager, not in the activity's container.
        BottomNavigationView bar = tabs.getView().findViewById(R.id.bottom_menu);
        assertTrue(tabs.getChildFragmentManager().findFragmentById(R.id.bottom_menu_container) instanceof NewsListFragment);
        // Selecting the item at index 1 must switch the content from NewsListFragment to
        // ContactsFragment.
        bar.setSelectedItemId(bar.getMenu().getItem(1).getItemId());
        session.settle();
        assertTrue(tabs.getChildFragmentManager().findFragmentById(R.id.bottom_menu_container) instanceof ContactsFragment);

        session.openDrawerItem(menu, "Sections");
        Fragment sections = shown(menu);
        assertTrue(sections.getChildFragmentManager().findFragmentById(R.id.bottom_menu_container) instanceof PromotionListFragment);
        // This menu has its own row of item views instead of a BottomNavigationView, so the child
        // at index 1 is clicked directly.
        ViewGroup own = sections.getView().findViewById(R.id.bottom_menu_items_container);
        own.getChildAt(1).performClick();
        session.settle();
        assertTrue(sections.getChildFragmentManager().findFragmentById(R.id.bottom_menu_container) instanceof FeedbackFragment);

        // the category keeps its state: the chosen tab comes back when it is opened again
        session.openDrawerItem(menu, "News");
        // Reopening "Sections" after "News" must bring back FeedbackFragment, the tab picked
        // before, not the first tab, PromotionListFragment.
        session.openDrawerItem(menu, "Sections");
        assertTrue(shown(menu).getChildFragmentManager().findFragmentById(R.id.bottom_menu_container) instanceof FeedbackFragment);
    }

    /** J7: the action list shows the server's list; a row opens the web view with the server's page; the accept screen opens its target. */
    @Test
    public void actionListRowOpensWebViewAndAcceptOpensTarget() throws Exception {
        Activity menu = session.start();
        session.openDrawerItem(menu, "Offers");
        RecyclerView list = shown(menu).getView().findViewById(R.id.recyclerView);
        // RecyclerView binds its rows only during layout, so it is measured with spec 0
        // (unspecified) and laid out to 1000x2000 before its rows are searched.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        click(list, "List site");
        // The row opens a new HostActivity, which settle returns.
        Activity host = session.settle();
        assertTrue(host instanceof HostActivity);
        assertTrue(shown(host) instanceof WebViewFragment);
        WebView web = shown(host).getView().findViewById(R.id.webView);
        // The WebView shadow records the last URL loaded, which must be the page of the clicked
        // row.
        assertEquals("http://127.0.0.1:8765/index.html", shadowOf(web).getLastLoadedUrl());
        // J4: the host shows the action's title, and back closes it
        assertEquals("List site", title(host));
        host.onBackPressed();
        // Back in the host finishes the activity rather than only popping a fragment.
        assertTrue(host.isFinishing());

        session.openDrawerItem(menu, "Accept news");
        Activity accept = session.settle();
        assertTrue(shown(accept) instanceof ActionAcceptFragment);
        assertNotNull(viewWithText(shown(accept).getView(), "Open the news?"));
        // The accept button is found by its tag; its click must finish the accept activity and
        // open the target screen in a new one.
        shown(accept).getView().findViewWithTag("button").performClick();
        Activity target = session.settle();
        assertTrue(accept.isFinishing());
        assertTrue(shown(target) instanceof NewsListFragment);
    }

    /** J2: each resume rebuilds the drawer; the drawer keeps one toggle listener, not one per resume. */
    @Test
    public void resumesDoNotStackDrawerListeners() throws Exception {
        Activity menu = session.start();
        DrawerLayout drawer = menu.findViewById(R.id.drawer_layout);
        // The count before any resume is the baseline, and three pause/resume rounds must leave it
        // unchanged.
        int listeners = drawerListeners(drawer);
        for (int i = 0; i < 3; i++) {
            // The instrumentation calls the lifecycle callbacks directly on the same activity
            // without recreating it.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        }
        assertEquals(listeners, drawerListeners(drawer));
    }

    private static int drawerListeners(DrawerLayout drawer) throws Exception {
        // DrawerLayout keeps its listeners in the private mListeners field, read here by
        // reflection; a null list counts as zero listeners.
        java.lang.reflect.Field field = DrawerLayout.class.getDeclaredField("mListeners");
        field.setAccessible(true);
        List<?> list = (List<?>) field.get(drawer);
        return list == null ? 0 : list.size();
    }
}
