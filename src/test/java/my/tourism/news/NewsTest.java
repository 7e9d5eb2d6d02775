/*
 * Opens the news drawer item through AppSession and checks the list rows and their details screen.
 * One test uses the full server data. The other serves the data without news.json and first saves
 * a news list in the app's SavedConfigStore, so the row it looks for can only come from that saved
 * list. Each test assigns its own session, and stop shuts it afterwards.
 */
package my.tourism.news;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import cloud.money.server.mining.R;
import my.tourism.app.TourismApplication;
import my.tourism.config.Event;
import my.tourism.navigation.AppSession;
import my.tourism.ui.base.HostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J22 news: the server's news list, a row's details, and the saved copy when the server is down. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Not final, because each test picks the AppSession constructor it needs.
     */
    private AppSession session;

    @After
    public void stop() {
        session.stop();
    }

    static View row(Activity activity, String text) {
        RecyclerView list = activity.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recyclerView);
        // Measured with spec 0 and laid out to 1000x2000 so the RecyclerView binds its rows before
        // they are searched.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View view = my.tourism.navigation.NavigationTestViews.viewWithText(list, text);
        assertNotNull("no row " + text, view);
        return view;
    }

    @Test
    public void newsRowOpensItsDetails() throws Exception {
        session = new AppSession();
        // openDrawerItem returns the activity after settling, which is still the main menu holding
        // the news list.
        Activity menu = session.openDrawerItem(session.start(), "News");
        my.tourism.navigation.NavigationTestViews.click(row(menu, "Server news two"));
        Activity details = session.settle();
        assertTrue(details instanceof HostActivity);
        assertTrue(details.getFragmentManager().findFragmentById(R.id.container) instanceof NewsDetailsFragment);
        // The details text is searched from the decor view, so it may sit anywhere in the window.
        assertNotNull(my.tourism.navigation.NavigationTestViews.viewWithText(details.getWindow().getDecorView(), "Second news from the server"));
    }

    /** Offline variant (should_has_internet false): without the server the saved news are shown. */
    @Test
    @Config(qualifiers = "mcc999")
    public void savedNewsWhenTheServerIsDown() throws Exception {
        session = new AppSession("news.json");
        // A TypeToken keeps the List<Event> element type that erasure would drop, so Gson builds
        // Event objects, here one with id 5.
        List<Event> saved = new Gson().fromJson("[{\"id\": 5, \"title\": \"Saved news\"}]", new TypeToken<List<Event>>() {}.getType());
        ((TourismApplication) RuntimeEnvironment.getApplication()).getPreferences().getSavedConfigStore().saveNews(saved);
        // The news is saved before start, so it is already stored when the app first runs.
        Activity menu = session.openDrawerItem(session.start(), "News");
        // row asserts that the "Saved news" row exists, which is this test's whole check.
        row(menu, "Saved news");
    }
}
