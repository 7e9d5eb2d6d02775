/*
 * Boots the app against the stub AppServer and checks where the splash leads. The served config
 * fills the drawer, and a server only on port 8766 must still lead to the menu. A higher
 * app_version keeps the splash with the update dialog. A port that accepts but never answers keeps
 * the spinner through pause and resume, and no active network shows the no-internet dialog. Each
 * test decides which server, if any, listens.
 */
package my.tourism.ui.splash_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.Menu;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cloud.money.server.mining.R;
import my.tourism.AppRunner;
import my.tourism.ui.main_menu_screen.MainMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

/** Start-up (J1): launcher, config from the app server with host fail-over, and the splash gates. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final AppServer server;

    public StartupTest() {
        server = new AppServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Drawer titles in menu order, so index 0 is the first item.
     */
    private static List<String> drawerItems(Activity activity) {
        Menu menu = activity.<NavigationView>findViewById(R.id.nav_view).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    @Test
    public void startReachesMainMenuWithTheServersConfig() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        Activity activity = AppRunner.startUntil(MainMenuActivity.class);
        assertTrue(activity instanceof MainMenuActivity);
        List<String> items = drawerItems(activity);
        assertEquals("Main", items.get(0));
        assertTrue(items.contains("Mining"));
    }

    @Test
    public void firstHostDownGivesTheConfigOfTheReserveHost() throws Exception {
        // Nothing listens on the default port here, so reaching the menu means the config came
        // from the server on 8766.
        server.start(8766);
        Activity activity = AppRunner.startUntil(MainMenuActivity.class);
        assertTrue(activity instanceof MainMenuActivity);
        assertTrue(drawerItems(activity).contains("Main"));
    }

    @Test
    public void configVersionAbove31AsksForTheUpdate() throws Exception {
        // The temporary data holds only config.json, with app_version raised from 31 to 32, and
        // ads.json. If the replaced text does not match exactly, replace changes nothing and the
        // test fails.
        Path data = Files.createTempDirectory("server");
        String config = new String(Files.readAllBytes(new File("stubs/server/data/config.json").toPath()), StandardCharsets.UTF_8);
        Files.write(data.resolve("config.json"), config.replace("\"app_version\": 31", "\"app_version\": 32").getBytes(StandardCharsets.UTF_8));
        Files.copy(new File("stubs/server/data/ads.json").toPath(), data.resolve("ads.json"));
        AppServer updated = new AppServer(data.toFile());
        updated.start(AppServer.DEFAULT_PORT);
        try {
            // The menu is never reached, so startUntil is expected to return the splash that is
            // still showing.
            Activity activity = AppRunner.startUntil(MainMenuActivity.class);
            assertTrue(activity instanceof SplashActivity);
            String dialog = AppRunner.latestDialogText();
            assertTrue(dialog, dialog.contains(activity.getString(R.string.update_required_message)));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails; the field's
            // server is never started in this test.
            updated.stop();
        }
    }

    /** The splash leaves and comes back (pause, resume) while the config still loads: the spinner stays. */
    @Test
    public void spinnerStaysAfterAPauseWhileTheConfigLoads() throws Exception {
        // Binds the default port on loopback but never accepts or replies, so the config request
        // hangs and the splash stays in its loading state; closing the socket ends the hang.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(AppServer.DEFAULT_PORT, 50, java.net.InetAddress.getLoopbackAddress())) {
            Activity splash = new AppRunner().launch();
            View progress = splash.findViewById(R.id.progressBar);
            // Waits up to 50 steps of 100 ms of main-looper time, 5 s in all, for the spinner to
            // appear.
            for (int i = 0; i < 50 && progress.getVisibility() != View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(View.VISIBLE, progress.getVisibility());
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(splash);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(splash);
            assertEquals(View.VISIBLE, progress.getVisibility());
        }
    }

    @Test
    public void noNetworkShowsTheNoInternetDialog() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline even though the server is running.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity activity = AppRunner.startUntil(MainMenuActivity.class);
        assertTrue(activity instanceof SplashActivity);
        String dialog = AppRunner.latestDialogText();
        assertTrue(dialog, dialog.contains(activity.getString(R.string.error_no_internet)));
    }
}
