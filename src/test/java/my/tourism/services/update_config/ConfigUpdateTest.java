/*
 * Checks the offline config flow and the config updater. await subscribes to an Rx Observable and
 * idles the main looper until it ends, and gives back its last value or error. The first test
 * starts the app with no server, so the bundled config is used. It then simulates a resume an hour
 * later and runs the started DownloadUpdateService by hand until the new config's item appears in
 * the session. The zip test builds archives with escaping entry names and expects IOException
 * without any file written outside the downloaded config folder. The last test checks the
 * ConfigLoader throttling by tries, by period and while an update is running.
 */
package my.tourism.services.update_config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import cloud.money.server.mining.R;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import my.tourism.AppRunner;
import my.tourism.app.SessionStore;
import my.tourism.app.TourismApplication;
import my.tourism.ui.main_menu_screen.MainMenuActivity;
import my.tourism.util.ConfigLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rx.Observable;
import stubs.server.AppServer;

/** J8: the offline config (bundled, then a newer zip of the server on resume); the zip path check; the update throttling. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateTest {
    /**
     * Tests set the last update time to HOUR + 60000 ms ago, which is 61 minutes and past the
     * one-hour max_update_period.
     */
    private static final long HOUR = 3600000L;
    /**
     * The field is not final because the zip test replaces it with a server that serves its own
     * data folder.
     */
    private AppServer server = new AppServer();

    @After
    public void stop() {
        server.stop();
    }

    private static TourismApplication app() {
        return (TourismApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the observable ends; returns its last value, or its error. */
    private static Object await(Observable<?> observable) throws Exception {
        // One-element arrays let the lambdas write results, since a lambda cannot assign a
        // captured local variable.
        Object[] result = new Object[1];
        boolean[] done = new boolean[1];
        // An error is stored as the result and also ends the wait, so callers use instanceof to
        // tell a failure from a value.
        observable.subscribe(v -> result[0] = v, e -> { result[0] = e; done[0] = true; }, () -> done[0] = true);
        // The wait is capped at 15 s of real time. Each round advances the looper by 100 ms and
        // sleeps 20 ms, so background threads can make progress.
        for (long end = System.currentTimeMillis() + 15000; !done[0] && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done[0]);
        return result[0];
    }

    @Test
    @Config(qualifiers = "mcc998")
    public void offlineAppStartsFromTheBundledConfigAndLoadsTheServersNewerZipOnResume() throws Exception {
        // No server yet: the config comes from the bundled archive, unpacked into files/config.
        AppRunner runner = new AppRunner();
        runner.launch();
        assertTrue(runner.runUntil(MainMenuActivity.class, 20000) instanceof MainMenuActivity);
        assertTrue(runner.describe(), runner.describe().contains("drawer:Main"));
        assertFalse(runner.describe().contains("drawer:What's new"));
        // The bundled archive was unpacked into the config path on the device.
        assertTrue(new File(app().getConfigPath(), "config.json").isFile());

        // An hour later the app is resumed; Android runs the DownloadUpdateService it starts.
        server.start(AppServer.DEFAULT_PORT);
        app().getPreferences().setLastUpdateTime(System.currentTimeMillis() - HOUR - 60000L);
        Intent intent = null;
        // Drains every started service and keeps the last one, which is the service the resume
        // started.
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            intent = next;
        }
        assertEquals(DownloadUpdateService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is called directly on this thread, so the download runs inside the test.
        Robolectric.buildIntentService(DownloadUpdateService.class, intent).create().get().onHandleIntent(intent);
        // Polls until the session, built from the new config, contains the whats_new item.
        for (long end = System.currentTimeMillis() + 15000; !loaded("whats_new") && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(new File(app().getDownloadedConfigPath(), "config.json").isFile());
        // The main screen opened from now on shows the new config.
        Menu drawer = Robolectric.buildActivity(MainMenuActivity.class).setup().get().<NavigationView>findViewById(R.id.nav_view).getMenu();
        // The new config puts "What's new" at index 1 of the drawer.
        assertTrue(drawer.size() > 1 && "What's new".contentEquals(drawer.getItem(1).getTitle()));
    }

    private static boolean loaded(String itemId) {
        // Serializing the whole session to JSON and searching the text finds the item id wherever
        // it is nested.
        return new Gson().toJson(new SessionStore(app()).getSession()).contains(itemId);
    }

    private static void zip(Path file, String... entries) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file.toFile()))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                // Every entry gets the same body, a version 5 JSON object.
                zip.write("{\"version\": 5}".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }

    @Test
    public void zipEntriesMustStayInsideTheDownloadedConfigFolder() throws Exception {
        Path data = Files.createTempDirectory("update");
        // update.json tells the updater the archive name and version 5, and the archive is
        // rewritten before each attempt.
        Files.write(data.resolve("update.json"), "{\"path\": \"u.zip\", \"version\": 5}".getBytes(StandardCharsets.UTF_8));
        server = new AppServer(data.toFile());
        server.start(AppServer.DEFAULT_PORT);
        File folder = new File(app().getDownloadedConfigPath());

        zip(data.resolve("u.zip"), "../escaped.json");
        assertTrue(await(new UpdateManager().downloadAndReplace()) instanceof IOException);
        // The failed update must not have written the escaped entry into the files folder.
        assertFalse(new File(app().getFilesDir(), "escaped.json").exists());
        // A sibling whose name starts with the folder's name is outside too.
        zip(data.resolve("u.zip"), "../downloaded_config2/x.json");
        assertTrue(await(new UpdateManager().downloadAndReplace()) instanceof IOException);
        // A plain string-prefix check would let this entry through, so the test expects it to be
        // refused as well.
        assertFalse(new File(app().getFilesDir(), "downloaded_config2").exists());

        // The folder itself and entries below it pass and are unzipped; the same version again is no update.
        zip(data.resolve("u.zip"), "./", "sub/a.json", "update.json");
        // A successful update returns the downloaded config folder.
        assertEquals(folder.getCanonicalFile(), ((File) await(new UpdateManager().downloadAndReplace())).getCanonicalFile());
        assertTrue(new File(folder, "sub/a.json").isFile());
        // The folder now holds update.json at version 5, and the server still offers version 5.
        assertTrue(await(new UpdateManager().downloadAndReplace()) instanceof UpdateNoNeedException);
    }

    @Test
    public void updatesWaitForMaxUpdatePeriodOrMaxUpdateTriesAndNeverRunTwice() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        ConfigLoader loader = new ConfigLoader();
        // The first load records the update time, and the try counting starts from it.
        await(loader.loadConfig(false));
        // Just updated: the third try (max_update_tries 3) is let through.
        assertFalse(loader.shouldUpdateConfig(false));
        assertFalse(loader.shouldUpdateConfig(false));
        assertTrue(loader.shouldUpdateConfig(false));

        await(loader.loadConfig(false));
        // Last update longer ago than max_update_period (1 h): the first try goes, but not while an update runs.
        app().getPreferences().setLastUpdateTime(System.currentTimeMillis() - HOUR - 60000L);
        assertTrue(loader.shouldUpdateConfig(false));
        // The observable is kept but not awaited yet, so the update still counts as running for
        // the next check.
        Observable<?> running = loader.loadConfig(false);
        assertFalse(loader.shouldUpdateConfig(false));
        // Waiting here keeps the update from still running when the test ends.
        await(running);
    }
}
