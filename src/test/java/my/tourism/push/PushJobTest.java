/*
 * Checks how pushes are handled in a Robolectric run, with a stub AppServer that each test starts
 * and the After hook stops. deliver builds the FCM service and hands it a RemoteMessage made from
 * a plain data map. The first test reads the posted notification from the shadow
 * NotificationManager, then opens SplashActivity with its tap intent and expects the deep link to
 * be started as ACTION_VIEW. The second test sends a referral-typed payload and reads the invited
 * count from the application's preferences. The third test submits a referrer code while the
 * server goes down and comes back, and checks that the referrer message reaches the server exactly
 * once.
 */
package my.tourism.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.tourism.AppRunner;
import my.tourism.app.TourismApplication;
import my.tourism.mining.control.MinerApp;
import my.tourism.receivers.NotificationDismissedReceiver;
import my.tourism.referral.code.ReferralJobTest;
import my.tourism.services.FCMMessagesService;
import my.tourism.ui.main_menu_screen.MainMenuActivity;
import my.tourism.ui.splash_screen.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

/** J3: a push shows a notification whose tap opens the deep link through the splash; referral pushes are recorded. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    /**
     * JUnit makes a new test instance for every test method, so each test gets its own stub
     * server.
     */
    private final AppServer server = new AppServer();

    @After
    public void stop() {
        server.stop();
    }

    private static void deliver(Map<String, String> data) {
        // create() runs the service's onCreate before onMessageReceived, so the handler sees the
        // same setup it would have on a real delivery.
        Robolectric.buildService(FCMMessagesService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void pushShowsANotificationWhoseTapOpensTheDeepLink() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        // The app is brought to the main menu first, so the push is handled by an app that has
        // started and loaded its config.
        assertTrue(AppRunner.startUntil(MainMenuActivity.class) instanceof MainMenuActivity);
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("title", "New promo");
        data.put("body", "Open it");
        // The link points at the stub server so the final check can compare the exact URL that was
        // opened.
        data.put("deeplink", server.getUrl() + "ads/page.html");
        deliver(data);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("New promo", notification.extras.getString(Notification.EXTRA_TITLE));
        // The dismiss action must reach NotificationDismissedReceiver through an immutable
        // PendingIntent.
        Intent dismiss = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals(NotificationDismissedReceiver.class.getName(), dismiss.getComponent().getClassName());
        assertTrue((shadowOf(notification.deleteIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        // Drains the activities the launch already started, so the next one read after the splash
        // is the one the tap caused.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // setup() runs create, start and resume, and that is where the splash handles the intent
        // from the notification tap.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.getUrl() + "ads/page.html", opened.getDataString());
        // The splash only hands off the link and closes itself.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void referralPushIsRecorded() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        assertTrue(AppRunner.startUntil(MainMenuActivity.class) instanceof MainMenuActivity);
        Map<String, String> data = new HashMap<>();
        data.put("type", "REF_INSTALL");
        data.put("from", "friend-1");
        data.put("to", "stub-user-1");
        deliver(data);
        // A single REF_INSTALL payload raises the invited count from zero to exactly one.
        assertEquals(1, ((TourismApplication) RuntimeEnvironment.getApplication()).getPreferences().getInvitedCount());
    }

    /**
     * Pausing and then resuming the menu is what this test uses to make the app retry unsent
     * referrer messages, and settle waits for the request to end.
     */
    private static void resume(MinerApp app) throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app.menu);
        MinerApp.settle();
    }

    @Test
    public void referrerMessageFailedOnceIsSentOnceAcceptedAndNotAgain() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        server.referrals.register("FRIEND");
        MinerApp app = new MinerApp().start();
        ReferralJobTest.submit(app.open("Referrals"), "FRIEND");

        // With the server down, the send made during this resume fails, so the message stays
        // pending.
        server.stop();
        resume(app);
        server.start(AppServer.DEFAULT_PORT);
        // The server is back, so this resume delivers the pending message and the server has
        // recorded one.
        resume(app);
        assertEquals(1, server.messages.size());
        assertTrue(server.messages.get(0).contains("\"REF_INSTALL\""));
        // A third resume must not send the message again, because it was already accepted.
        resume(app);
        assertEquals(1, server.messages.size());
    }
}
