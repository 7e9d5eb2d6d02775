/*
 * Opens the contacts screen from the drawer of an AppSession and checks what it shows. Online, the
 * server's contact text appears and is also written to the application's saved-config store. The
 * second test seeds that store before starting a session built with "contacts.json". It then
 * expects the seeded text on screen and a tel: intent for the seeded number when the phone view is
 * clicked.
 */
package my.tourism.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.Gson;

import cloud.money.server.mining.R;
import my.tourism.app.TourismApplication;
import my.tourism.app.prefs.PrefsCache;
import my.tourism.config.PlaceInfo;
import my.tourism.navigation.AppSession;
import my.tourism.navigation.NavigationTestViews;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J22 contacts: the server's contacts, kept in the saved copy, and that copy when the server is down. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Assigned by every test; stop() dereferences it without a null check, so a new test must
     * create a session before anything else can fail.
     */
    private AppSession session;

    @After
    public void stop() {
        session.stop();
    }

    /**
     * Reaches the store through the running application, so the cast requires the Robolectric
     * application to be a TourismApplication.
     */
    private static PrefsCache saved() {
        return ((TourismApplication) RuntimeEnvironment.getApplication()).getPreferences().getSavedConfigStore();
    }

    @Test
    public void contactsShowTheServersContactsAndKeepACopy() throws Exception {
        session = new AppSession();
        Activity menu = session.openDrawerItem(session.start(), "Contacts");
        assertNotNull(NavigationTestViews.viewWithText(menu.findViewById(R.id.container), "Server contacts"));
        assertNotNull(NavigationTestViews.viewWithText(menu.findViewById(R.id.container), "Open every day"));
        // The copy kept after an online open must hold the same text the screen showed.
        assertEquals("Server contacts", saved().getContacts().getText());
    }

    /** Offline variant (should_has_internet false): without the server the saved copy is shown and its phone dialed. */
    @Test
    @Config(qualifiers = "mcc999")
    public void savedContactsWhenTheServerIsDown() throws Exception {
        session = new AppSession("contacts.json");
        // Seeded before start() so the screen has a saved copy to show; Gson maps the "text" and
        // "phone" keys onto PlaceInfo.
        saved().saveContacts(new Gson().fromJson("{\"text\": \"Saved contacts\", \"phone\": \"+10000000002\"}", PlaceInfo.class));
        Activity menu = session.openDrawerItem(session.start(), "Contacts");
        assertNotNull(NavigationTestViews.viewWithText(menu.findViewById(R.id.container), "Saved contacts"));
        // the phone button dials the number it shows
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        NavigationTestViews.click(NavigationTestViews.viewWithText(menu.findViewById(R.id.container), "+10000000002"));
        // Because the queue was cleared just before the click, the next started activity is the
        // one the click launched, and its data must be the tel: URI of the shown number.
        assertEquals("tel:+10000000002", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
